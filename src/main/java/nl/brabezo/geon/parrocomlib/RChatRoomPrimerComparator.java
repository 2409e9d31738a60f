package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

/**
 * Orders chat rooms. Rooms with a non-null self() come first. Rooms are then sorted by sort date,
 * newest first, then by member edit date, newest first, and finally by title with case ignored. A
 * room without a date sorts before a room with one.
 */
public class RChatRoomPrimerComparator<CHATROOMTYPE extends RChatRoomPrimer> implements Comparator<CHATROOMTYPE> {
    /**
     * The teacher role is read once, when the comparator is constructed, and is then used to build
     * the titles.
     */
    private boolean teacher = Constants.isTeacher();

    @Override
    public int compare(CHATROOMTYPE x, CHATROOMTYPE y) {
        // x: self() === null; y: self() === null --> verder in methode
        // x: self() !== null; y: self() === null --> x > y
        if (x.self() != null && y.self() == null) {
            return -1;
        }

        // x: self() === null; y: self() !== null --> y > x
        if (x.self() == null && y.self() != null) {
            return 1;
        }

        // x: date !== null; y: date === null --> x > y
        if (x.getSortDate() != null && y.getSortDate() == null) {
            return 1;
        }

        // x: date === null; y: date !== null --> y > x
        if (x.getSortDate() == null && y.getSortDate() != null) {
            return -1;
        }

        // Both dates are non-null here only if both rooms have one. If neither room has a sort
        // date, the rooms count as equal here.
        int compare = x.getSortDate() == null ? 0 : x.getSortDate().compareTo(y.getSortDate());
        if(compare != 0) {
            return compare * -1;
        }

        // x: editDate !== null; y: editDate === null --> x > y
        if (x.getMemberLastModifiedAt() != null && y.getMemberLastModifiedAt() == null) {
            return 1;
        }

        // x: editDate === null; y: editDate !== null --> y > x
        if (x.getMemberLastModifiedAt() == null && y.getMemberLastModifiedAt() != null) {
            return -1;
        }

        //Fall back to edit date
        compare = x.getMemberLastModifiedAt() == null ? 0 : x.getMemberLastModifiedAt().compareTo(y.getMemberLastModifiedAt());
        if (compare != 0) {
            return compare * -1;
        }

        //Fall back to name
        String nameX = ChatRoomUtil.getTitle(x, teacher);
        String nameY = ChatRoomUtil.getTitle(y, teacher);
        // A missing title counts as the empty string, so rooms without a title sort before rooms
        // with a name.
        if (nameX == null) {
            nameX = "";
        }
        if (nameY == null) {
            nameY = "";
        }
        return nameX.compareToIgnoreCase(nameY);
    }
}
