/*
 * Forwards each received aim-state payload to the shared ScopeViewHandler instance through
 * acceptActualAim.
 */
package com.example.cbcscope.client;

import com.example.cbcscope.network.ClientboundScopeAimStatePayload;

public final class ClientAimPayloadHandler {
    private ClientAimPayloadHandler() {
    }

    public static void handle(final ClientboundScopeAimStatePayload payload) {
        ScopeViewHandler.getInstance().acceptActualAim(payload);
    }
}
