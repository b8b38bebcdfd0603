package atg.ui.workflow.model;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

//----------------------------------------------------------------------------------------

/**
 *
 * Asset scope (set of names of assets declared to be accessible).
 *
 */
public class AssetScope {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/AssetScope.java#2 $ $Change: 651448 $";
  
  /**
   * List of assets available in this scope.
   */
  private HashSet mDeclaredAssets;
  
  //----------------------------------------
  
  /**
   * Construct an asset scope.
   */
  public AssetScope() {
    // Holds AssetDeclaration objects, not names. AssetDeclaration defines no equals, so set
    // membership is by object identity, and lookups by name scan the whole set.
    mDeclaredAssets = new HashSet();
  }
  
  //----------------------------------------
  
  /**
   * Add an asset to this scope.
   */
  public void addAsset(AssetDeclaration pAsset) {

    // Null declarations and unnamed ones are dropped without error, so every stored entry has a
    // non-null name, which the sorting in listAssets relies on.
    if (pAsset == null) {
      return;
    }

    String assetName = pAsset.getName();
    if (assetName == null) {
      return;
    }

    mDeclaredAssets.add(pAsset);
  }

  //----------
  
  /**
   * Return true if the scope contains a given asset.
   */
  public boolean containsAsset(AssetDeclaration pAsset) {

    if (pAsset == null) {
      return false;
    }

    // Matches by name only, so a different declaration object with the same name counts as
    // present.
    return containsAssetName(pAsset.getName());
  }
  
  //----------

  /**
   * Return true if the scope contains an asset with a given name.
   */
  public boolean containsAssetName(String pAssetName) {

    if (pAssetName != null) {
      Iterator i = mDeclaredAssets.iterator();

      while (i.hasNext()) {
        AssetDeclaration decl = (AssetDeclaration)i.next();
        if (pAssetName.equals(decl.getName())) {
          return true;
        }
      }
    }

    return false;
  }

  //----------
  
  /**
   * Get the asset declaration by name.
   */
  public AssetDeclaration getAssetByName(String pAssetName) {

    // Returns the first name match in hash-set iteration order, or null if the name is null or
    // absent.
    if (pAssetName != null) {
      Iterator i = mDeclaredAssets.iterator();

      while (i.hasNext()) {
        AssetDeclaration decl = (AssetDeclaration)i.next();
        if (pAssetName.equals(decl.getName())) {
          return decl;
        }
      }
    }

    return null;
  }

  //----------

  /**
   * Get a list of AssetDeclarations for the assets contained in this scope.
   */
  public AssetDeclaration[] listAssets() {
    Object[] objects = mDeclaredAssets.toArray();
    // Sorted by name, ignoring case, so the order does not depend on hashing; "beta" and "Alpha"
    // list as Alpha, beta.
    Arrays.sort(objects, new Comparator() {
        public static final String CLASS_VERSION =
          "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/AssetScope.java#2 $$Change: 651448 $";
        
        public int compare(Object o1, Object o2) {
          AssetDeclaration decl1 = (AssetDeclaration)o1;
          AssetDeclaration decl2 = (AssetDeclaration)o2;
            
          return decl1.getName().compareToIgnoreCase(decl2.getName());
        }
      });
      
    AssetDeclaration[] assets = new AssetDeclaration[objects.length];
    System.arraycopy(objects, 0, assets, 0, objects.length);
    return assets;
  }

  //----------

  /**
   * Get a list of the names of assets contained in this scope.
   */
  public String[] listAssetNames() {
    AssetDeclaration[] assets = listAssets();
    String[] names = new String[assets.length];
    for (int i = 0; i < assets.length; i++) {
      names[i] = assets[i].getName();
    }

    return names;
  }

  //----------

  /**
   * Merge the asset scope with another for parallel branches, adding
   * the assets of the other scope to this one.
   */
  public AssetScope withParallelScope(AssetScope pAssetScope) {

    if (pAssetScope != null) {
      // Adds to this scope's own set and returns this scope; the other scope is left unchanged.
      mDeclaredAssets.addAll(pAssetScope.mDeclaredAssets);
    }

    return this;
  }

  //----------
  
  /**
   * Create a clone of this AssetScope.
   */
  public AssetScope createClone() {
    AssetScope clone = new AssetScope();
    // Shallow copy: the clone gets its own set, but the declarations in it are shared.
    clone.mDeclaredAssets = (HashSet)mDeclaredAssets.clone();
    return clone;
  }
}
