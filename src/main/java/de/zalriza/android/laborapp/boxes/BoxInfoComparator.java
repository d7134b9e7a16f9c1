package de.zalriza.android.laborapp.boxes;

import java.util.Comparator;

/**
 * Orders entries by ascending last-seen value. Equal values give 0, so the stable sort keeps their
 * list order.
 */
class BoxInfoComparator implements Comparator {
    final BoxInfoList boxList;

    BoxInfoComparator(BoxInfoList boxList) {
        this.boxList = boxList;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareBoxes((BoxInfo) arg0, (BoxInfo) arg1);
    }

    public int compareBoxes(BoxInfo candy1, BoxInfo candy2) {
        if (candy1.getLastSeen() < candy2.getLastSeen()) {
            return -1;
        }
        if (candy1.getLastSeen() > candy2.getLastSeen()) {
            return 1;
        }
        return 0;
    }
}
