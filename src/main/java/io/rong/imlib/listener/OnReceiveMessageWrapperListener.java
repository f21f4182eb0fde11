package io.rong.imlib.listener;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;

/**
 * Receives incoming messages. The profile tells how many messages are still to come and whether
 * the message came from an offline package. Every onReceived form of the core listener ends here.
 */
public abstract class OnReceiveMessageWrapperListener extends IRongCoreListener.OnReceiveMessageWrapperListener {

    @Override
    public final boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
        onReceivedMessage(message, new ReceivedProfile(left, hasPackage, offline));
        return false;
    }

    public abstract void onReceivedMessage(Message message, ReceivedProfile profile);
}
