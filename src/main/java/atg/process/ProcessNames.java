package atg.process;

import atg.core.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProcessNames
{
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessNames.java#2 $$Change: 651448 $";

    String mProcessFileExtension;

    Set mFolders = null;
    Set mNames = null;
    /**
     * Maps a lower-cased process name to a Boolean answer from contains(); it stays null until the
     * first lookup.
     */
    Map mProcessNameCache = null;

    public ProcessNames(String[] pProcessNames, String pProcessFileExtension)
    {
        mProcessFileExtension = pProcessFileExtension;

        if (pProcessNames != null)
        {
            for (int i = 0; i < pProcessNames.length; i++)
            {
                String name = pProcessNames[i];
                if (name.equals("*"))
                {
                    // A bare "*" becomes folder "/", which matches every name that starts with a
                    // slash.
                    name = "/*";
                }
                if (name.endsWith("/*"))
                {
                    addFolder(name.substring(0, name.length()-1));
                }
                else
                {
                    addName(name);
                }
            }
        }

    }

    public void addFolder(String pProcessFolder)
    {
        if (mFolders == null)
            mFolders = new HashSet();

        // Ensures a trailing slash, so "/a" and "/a/" are one entry and "/a" does not match
        // "/ab.pdl".
        String folder = (pProcessFolder.endsWith("/")) ?
            pProcessFolder : pProcessFolder + "/";

        mFolders.add(folder);

        clearProcessNameCache();
    }

    public void removeFolder(String pProcessFolder)
    {
        if (mFolders != null)
        {
            String folder = (pProcessFolder.endsWith("/")) ?
                pProcessFolder : pProcessFolder + "/";

            mFolders.remove(folder);
        }

        clearProcessNameCache();
    }

    public void removeAllFolders()
    {
        if (mFolders != null)
            mFolders.clear();

        clearProcessNameCache();
    }

    public void addName(String pProcessName)
    {
        if (mNames == null)
            mNames = new HashSet();

        // With extension ".pdl", "x" is stored as "x.pdl", while "x.PDL" is kept as given.
        String name = (endsWithIgnoreCase(pProcessName, mProcessFileExtension)) ?
            pProcessName : pProcessName + mProcessFileExtension;

        mNames.add(name);
        clearProcessNameCache();
    }

    public void removeName(String pProcessName)
    {
        if (mNames != null)
        {
            String name = (endsWithIgnoreCase(pProcessName, mProcessFileExtension)) ?
                pProcessName : pProcessName + mProcessFileExtension;
            mNames.remove(name);
        }

        clearProcessNameCache();
    }

    public void removeAllNames()
    {
        if (mNames != null)
            mNames.clear();

        clearProcessNameCache();
    }

    void clearProcessNameCache()
    {
        if (mProcessNameCache != null)
            mProcessNameCache.clear();
    }

    public boolean contains(String pProcessName)
    {
        // The cache key is lower-cased so that differently cased lookups of one name share an
        // entry.
        String processName = StringUtils.toLowerCase(pProcessName);
        Object value;
        if (mProcessNameCache != null) {
            value = mProcessNameCache.get(processName);
            // A null value means no answer has been cached yet, since both true and false are
            // stored as Boolean objects.
            if (value != null){
                return ((Boolean)value).booleanValue();
            }
        }
        boolean result = false;

        // Names are matched whole and no extension is added here, so "x" does not match a stored
        // "x.pdl".
        if (mNames != null && containsIgnoreCase(mNames, pProcessName))
        {
            result = true;
        }
        else if (mFolders!= null)
        {
            Iterator folders = mFolders.iterator();
            String folder;
            while (folders.hasNext())
            {
                folder = (String) folders.next();
                // A prefix match at any depth: folder "/a/" covers "/a/b/c.pdl".
                if (startsWithIgnoreCase(pProcessName, folder))
                {
                    result = true;
                    break;
                }
            }
        }

        if (mProcessNameCache == null)
        {
            mProcessNameCache = new HashMap();
        }

        // Negative results are cached too, so repeated misses skip the folder scan until the next
        // add or remove.
        mProcessNameCache.put(processName, result ? Boolean.TRUE : Boolean.FALSE);
        return result;
    }

    public boolean containsFolder(String pProcessFolder)
    {
        return (mFolders != null && containsIgnoreCase(mFolders, pProcessFolder));
    }

    public boolean containsName(String pProcessName)
    {
        return (mNames != null && containsIgnoreCase(mNames, pProcessName));
    }

    public String[] getProcessNames()
    {
        int numFolders = (mFolders == null) ? 0 : mFolders.size();
        int numNames = (mNames == null) ? 0 : mNames.size();

        // Returns null rather than an empty array when nothing is configured.
        if (numFolders == 0 && numNames == 0)
            return null;

        String[] allNames = new String[numFolders+numNames];

        int i = 0;
        if (numFolders > 0)
        {
            Iterator folders = mFolders.iterator();
            while (folders.hasNext())
            {
                allNames[i] = (String)folders.next() + "*";
                i++;
            }
        }

        if (numNames > 0)
        {
            Iterator names = mNames.iterator();
            while (names.hasNext())
            {
                allNames[i] = (String)names.next();
                i++;
            }
        }

        return allNames;
    }

    static boolean startsWithIgnoreCase(String pString1, String pString2)
    {
        int len1 = pString1.length();
        int len2 = pString2.length();
        // Returning early keeps substring from throwing when the prefix is longer than the string.
        if (len1 < len2){
            return false;
        }
        String sub1 = pString1.substring(0, len2);
        return (sub1.equalsIgnoreCase(pString2));
    }

    static boolean endsWithIgnoreCase(String pString1, String pString2)
    {
        int len1 = pString1.length();
        int len2 = pString2.length();
        if (len1 < len2) {
            return(false);
        }
        String sub1 = pString1.substring(len1 - len2);
        return(sub1.equalsIgnoreCase(pString2));
    }

    /**
     * A linear scan is needed because the sets hold entries in their original case, so HashSet
     * lookup cannot ignore case.
     */
    static boolean containsIgnoreCase(Set pSet, String pString)
    {
        Iterator iter = pSet.iterator();
        while (iter.hasNext())
        {
            String elt = (String) iter.next();
            if (elt.equalsIgnoreCase(pString))
                return true;
        }
        return false;
    }
}
