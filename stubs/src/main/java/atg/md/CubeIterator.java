// Stand-in for the host's multidimensional API: walks every member combination of a cube's
// dimensions (last dimension fastest) and returns the cell at each.
package atg.md;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public class CubeIterator implements ListIterator {
  Cube mCube;
  int[] mSizes;
  int mPos = 0;
  int mCount = 1;

  public CubeIterator(Cube pCube) {
    mCube = pCube;
    try {
      mSizes = new int[pCube.getCubeMetaData().getNumDimensions()];
      for (int i = 0; i < mSizes.length; i++) {
        mSizes[i] = pCube.getDimension(i).getNumMembers();
        mCount *= mSizes[i];
      }
    } catch (MDException e) {
      throw new IllegalStateException(e);
    }
  }

  int[] indexes(int pPos) {
    int[] idx = new int[mSizes.length];
    for (int i = mSizes.length - 1; i >= 0; i--) {
      idx[i] = pPos % mSizes[i];
      pPos /= mSizes[i];
    }
    return idx;
  }

  /** The member indexes of the cell the next call to next() or nextCell() returns. */
  public MemberIndex[] nextMembersIndex() throws MDException {
    if (!hasNext()) throw new NoSuchElementException();
    int[] idx = indexes(mPos);
    MemberIndex[] result = new MemberIndex[idx.length];
    for (int i = 0; i < idx.length; i++)
      result[i] = mCube.getDimension(i).createMemberIndex(0, 0, idx[i]);
    return result;
  }

  public Cell nextCell() throws MDException {
    if (!hasNext()) throw new NoSuchElementException();
    return mCube.getCell(indexes(mPos++));
  }

  public boolean hasNext() { return mPos < mCount; }

  public Object next() {
    try {
      return nextCell();
    } catch (MDException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean hasPrevious() { return mPos > 0; }

  public Object previous() {
    if (!hasPrevious()) throw new NoSuchElementException();
    try {
      return mCube.getCell(indexes(--mPos));
    } catch (MDException e) {
      throw new IllegalStateException(e);
    }
  }

  public int nextIndex() { return mPos; }
  public int previousIndex() { return mPos - 1; }
  public void remove() { throw new UnsupportedOperationException(); }
  public void set(Object pObject) { throw new UnsupportedOperationException(); }
  public void add(Object pObject) { throw new UnsupportedOperationException(); }
}
