package kd.cosmic.coding.assistant.global;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import static kd.cosmic.coding.assistant.global.CosmicUtil.colorToCSS;
import static kd.cosmic.coding.assistant.global.CosmicUtil.getIP;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CosmicUtilTest {

    @Test
    void getIPTakesTheHostOfTheServerUrl() {
        assertEquals("mc.example", getIP("http://mc.example:8090/appstore/dev_env"));
        assertEquals("mc.example", getIP("HTTP://MC.Example/appstore/dev_env"));
        // Backslashes are read as slashes, and the host comes back in lower case.
        assertEquals("mc.example", getIP("http:\\\\mc.example:8090\\appstore"));
        // without a URL the template keeps a placeholder for the user to replace
        assertEquals("请改为服务器IP地址", getIP(null));
        // A URL without a scheme gives the same placeholder as null.
        assertEquals("请改为服务器IP地址", getIP("mc.example:8090/appstore"));
    }

    @Test
    void colorToCSSKeepsSixDigits() {
        // Each channel keeps two hex digits with leading zeros, in lower case.
        assertEquals("#0000ff", colorToCSS(Color.BLUE));
    }
}
