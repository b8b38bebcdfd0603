// Stand-in for the host's property editor of an int property offering a fixed set of tags (tag i <-> value i).
package atg.beans;

import java.beans.PropertyEditorSupport;

public class TaggedPropertyEditor extends PropertyEditorSupport {
  String[] mTags;
  int[] mValues;

  public TaggedPropertyEditor() { this(new String[0], new int[0]); }
  public TaggedPropertyEditor(String[] pTags, int[] pValues) { mTags = pTags; mValues = pValues; }

  public String[] getTags() { return mTags; }
  public void setAsText(String pText) {
    for (int i = 0; i < mTags.length; i++)
      if (mTags[i].equals(pText)) { setValue(mValues[i]); return; }
    throw new IllegalArgumentException(pText);
  }
  public String getAsText() {
    for (int i = 0; i < mValues.length; i++)
      if (Integer.valueOf(mValues[i]).equals(getValue())) return mTags[i];
    return getValue() == null ? null : getValue().toString();
  }
}
