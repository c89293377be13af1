package com.gensee.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** UserInfo's role predicates over RoleType's role bits, its hex user data and its voice chat right. */
public class UserInfoTest {

    @Test
    public void rolesAndUserData() {
        // Role values are bit sets. 7 includes the 4 that panelist holds, so the host also counts
        // as panelist.
        UserInfo host = new UserInfo(1, "Host", 7, 1);
        UserInfo panelist = new UserInfo(2, "Aide", 4, 2);
        UserInfo attendee = new UserInfo();
        UserInfo web = new UserInfo(4, "Web", 16, 4);

        assertTrue(host.IsHost() && host.IsPresentor() && host.IsPanelist());
        assertFalse(host.IsAttendee() || host.isStudentRole());
        assertTrue(panelist.IsPanelist() && !panelist.IsHost() && !panelist.isStudentRole());
        assertTrue(attendee.IsAttendee() && attendee.isStudentRole() && !attendee.IsAttendeeWeb());
        assertTrue(web.IsAttendeeWeb() && !web.IsAttendee());
        assertFalse(web.IsLodUser());

        // IsRoleGreater(other): whether this user's role ranks above the other's
        assertTrue(host.IsRoleGreater(panelist.getRole()));
        assertFalse(panelist.IsRoleGreater(host.getRole()));
        assertTrue(panelist.IsRoleGreater(attendee.getRole()));
        // Equal roles do not rank above each other.
        assertFalse(attendee.IsRoleGreater(attendee.getRole()));

        // user data travels hex-encoded (UTF-8) and reads back as text
        UserInfo raw = new UserInfo(0, 9, "U", 8, "e4bda0e5a5bd2c6869", 0);
        assertEquals("你好,hi", raw.getStrUserData());
        assertEquals("", new UserInfo().getUserData());
        // update and copyUser take the raw value, and only update checks the id
        UserInfo same = new UserInfo(9, "old", 8, 0);
        // Same id 9, so update takes the name.
        same.update(raw);
        assertEquals("U", same.getName());
        same.update(new UserInfo(0, 9, "U", 8, "31323334", 0));
        assertEquals("1234", same.getUserData());
        UserInfo other = new UserInfo(10, "other", 8, 0);
        // Id 10 differs from 9, so update leaves this user unchanged.
        other.update(raw);
        assertEquals("other", other.getName());
        // copyUser takes the name and data but keeps id 10.
        other.copyUser(raw);
        assertEquals("U", other.getName());
        assertEquals("你好,hi", other.getStrUserData());
        assertEquals(10, other.getId());
    }

    @Test
    public void voiceChatRightIsBit31() {
        UserInfo user = new UserInfo(1, "U", 8, 1);
        // A long literal. As an int, 0x80000000 is negative and would widen with all of the high
        // bits set.
        user.setPri(0x80000000L);
        assertTrue(user.can_voice_chat());
    }
}
