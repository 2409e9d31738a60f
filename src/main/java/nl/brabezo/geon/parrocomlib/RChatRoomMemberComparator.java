/*
 * Orders chat room members with teachers before guardians, then by name within each kind. Any
 * other combination, such as two members where neither side fits a branch, compares as equal.
 */
package nl.brabezo.geon.parrocomlib;

import java.util.Comparator;

import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;

public class RChatRoomMemberComparator<CHATROOMMEMBERTYPE extends RChatRoomMember> implements Comparator<CHATROOMMEMBERTYPE> {
    @Override
    public int compare(CHATROOMMEMBERTYPE x, CHATROOMMEMBERTYPE y) {
        // De lijst is: 1. leerkrachten, 2. ouders
        if (x.getTeacher() != null && y.getGuardian() != null) {
            return -1;
        }

        if (x.getGuardian() != null && y.getTeacher() != null) {
            return 1;
        }

        if (x.getGuardian() != null && y.getGuardian() != null) {
            // Names are compared with case-sensitive String.compareTo, so "bob" sorts after "Zoe"
            // because lowercase letters have higher code points.
            return x.getGuardian().getName().compareTo(y.getGuardian().getName());
        } else if (x.getTeacher() != null && y.getTeacher() != null) {
            return x.getTeacher().getName().compareTo(y.getTeacher().getName());
        }

        // Reached when no branch matched, for example when a member has neither a teacher nor a
        // guardian.
        return 0;
    }
}
