/*
 * Orders BoxInfo objects by ascending getLastSeen(), so the most recently seen box sorts last;
 * equal values return 0, and Collections.sort then keeps their list order.
 */
package de.zalriza.android.laborapp.boxes;

import java.util.Comparator;

class BoxInfoComparator implements Comparator {
    final BoxInfoList boxList;

    BoxInfoComparator(BoxInfoList boxList) {
        this.boxList = boxList;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareBoxes((BoxInfo) o1, (BoxInfo) o2);
    }

    public int compareBoxes(BoxInfo box1, BoxInfo box2) {
        if (box1.getLastSeen() < box2.getLastSeen()) {
            return -1;
        }
        if (box1.getLastSeen() > box2.getLastSeen()) {
            return 1;
        }
        return 0;
    }
}
