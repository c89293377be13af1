package com.gensee.common;

/**
 * User roles are bits: a host login carries host, presenter and panelist (7).
 */
public class RoleType {
    private static final int ROLE_HOST = 1;
    private static final int ROLE_PRESENTOR = 2;
    private static final int ROLE_PANELIST = 4;
    private static final int ROLE_ATTENDEE = 8;
    private static final int ROLE_ATTENDEE_WEB = 16;
    private static final int ROLE_LOD = 32;

    /** Rank of a role: the place of its highest-ranking bit (host first); roles without a bit rank last. */
    private static int rank(int role) {
        // role & -role keeps only the lowest set bit, and the lowest bit is the highest rank. For
        // 7 it keeps 1 (host, rank 0). For 12 it keeps 4 (rank 2). For 0 the rank is MAX_VALUE.
        int low = role & -role;
        return low == 0 ? Integer.MAX_VALUE : Integer.numberOfTrailingZeros(low);
    }

    /** Whether myRole ranks above otherRole (UserInfo.IsRoleGreater passes the other's role first). */
    public static boolean isRoleGreater(int otherRole, int myRole) {
        // Strictly less, so equal ranks are not greater. myRole 7 against otherRole 8 gives 0 < 3,
        // which is true.
        return rank(myRole) < rank(otherRole);
    }

    public static boolean isLodUser(int role) {
        // Each check tests one bit, so several can be true for the same role.
        return (role & ROLE_LOD) == ROLE_LOD;
    }

    public static boolean isHost(int role) {
        return (role & ROLE_HOST) == ROLE_HOST;
    }

    public static boolean isPresentor(int role) {
        return (role & ROLE_PRESENTOR) == ROLE_PRESENTOR;
    }

    public static boolean isPanelist(int role) {
        return (role & ROLE_PANELIST) == ROLE_PANELIST;
    }

    public static boolean isAttendee(int role) {
        return (role & ROLE_ATTENDEE) == ROLE_ATTENDEE;
    }

    public static boolean isAttendeeWeb(int role) {
        return (role & ROLE_ATTENDEE_WEB) == ROLE_ATTENDEE_WEB;
    }
}
