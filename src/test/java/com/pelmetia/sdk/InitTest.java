/*
 * Checks that SYSDK.initSdk reaches the channel SDK: exactly one onInitSuccess event, the
 * configured game id in SdkDomain, and the game activity as XTApi's context.
 */
package com.pelmetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixtalor.open.XTApi;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.pelmetia.sdk.open.SYSDK;

import org.junit.Test;

import java.util.List;

public class InitTest extends SdkTestBase {

    @Test
    public void initReachesTheChannelThroughThirdApi() {
        SYSDK.getInstance().initSdk(game);

        assertEquals(List.of("onInitSuccess"), events);
        assertEquals("3011", SdkDomain.getInstance().getGame_id());
        assertSame(game, XTApi.getInstance().getContext());
    }
}
