package se.galvolin.rumble.adapters;

/**
 * Feeds a WheelView: the number of rows, the labels of each row and the current row. The wheel
 * centres the current row, so getBeforeNum is the current index.
 */
public abstract class WheelAdapter {

    private int curIndex = 0;

    public abstract int getLen();

    /**
     * Fields 1 and 2 are the left and right texts (String). Fields 3 and 4 are Integers; 0 greys
     * the left or the right text.
     */
    public abstract Object getLabel(int index, int field);

    public int getCurIndex() {
        return curIndex;
    }

    public int getBeforeNum() {
        return curIndex;
    }

    public int getAfterNum() {
        return getLen() - 1 - curIndex;
    }

    public void prevIndex() {
        if (curIndex > 0) {
            curIndex--;
        }
    }

    public void nextIndex() {
        if (curIndex < getLen() - 1) {
            curIndex++;
        }
    }
}
