/*
 * Calls joinChatRoom and setChatRoomsReceiveMessageConfig with no prior init, waiting on each
 * through ChatRoomTest.op, and expects BIZ_ERROR_CLIENT_NOT_INIT from both; multi-room joining
 * must read as off.
 */
package io.rong.imlib.chatroom.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Before init, every chat room call is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomNotInitTest {

    @Test
    public void refusesCallsBeforeInit() {
        RongChatRoomClient client = RongChatRoomClient.getInstance();
        assertEquals(CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT, ChatRoomTest.op(cb -> client.joinChatRoom("r", 0, cb)));
        // Even an empty config list fails on the missing init.
        assertEquals(CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT,
                ChatRoomTest.op(cb -> client.setChatRoomsReceiveMessageConfig(java.util.Collections.emptyList(), cb)));
        assertFalse(client.getJoinMultiChatRoomEnable());
    }
}
