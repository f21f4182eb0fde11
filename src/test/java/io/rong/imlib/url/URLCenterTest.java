/*
 * Checks the order of URLCenter's navigation list in three stages. With nothing set, there are two
 * built-in addresses. After a token whose part after '@' lists two ';'-separated servers, those
 * come first, each with /navi.json appended, followed by the built-ins. Manual servers from
 * InitOption then replace the built-ins, keep the token ones first and drop a server with an
 * invalid port.
 */
package io.rong.imlib.url;

import static org.junit.Assert.assertEquals;

import io.rong.imlib.model.InitOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The order of the server addresses: token, then manual (which replaces the built-in ones). */
@RunWith(RobolectricTestRunner.class)
public class URLCenterTest {

    @Test
    public void tokenAddressesComeFirstAndManualOnesReplaceTheBuiltIn() {
        URLCenter center = new URLCenter();
        List<String> builtIn = center.getNaviUrlList();
        assertEquals(2, builtIn.size());

        // Two servers after '@', separated by ';'.
        center.updateIMToken("secret@http://t1:91;http://t2:92");
        List<String> withToken = center.getNaviUrlList();
        assertEquals(Arrays.asList("http://t1:91/navi.json", "http://t2:92/navi.json"), withToken.subList(0, 2));
        assertEquals(builtIn, withToken.subList(2, 4));

        // Port 99999 is above 65535, so that entry is expected to be left out; the statistics
        // server gets /active.json.
        center.updateIntiOption(new InitOption.Builder().setNaviServer("http://m1:81;http://bad:99999;http://m2:82")
                .setStatisticServer("http://s:83").build());
        assertEquals(Arrays.asList("http://t1:91/navi.json", "http://t2:92/navi.json",
                "http://m1:81/navi.json", "http://m2:82/navi.json"), center.getNaviUrlList());
        assertEquals("http://s:83/active.json", center.getStatsUrlList().get(0));
    }
}
