/*
 * Reads the device_filter XML resource and checks that its first usb-device element has class "1"
 * and subclass "3".
 */
package jp.selronia.driver.midi;

import static org.junit.Assert.assertEquals;

import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class DeviceFilterTest {
    @Test
    public void filterMatchesUsbMidiDevices() throws Exception {
        XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.device_filter);
        // The empty body advances the parser until the first start tag named usb-device, where its
        // attributes can be read.
        while (xml.next() != XmlPullParser.START_TAG || !"usb-device".equals(xml.getName())) {
        }
        // Attributes are read with a null namespace, since they are unprefixed.
        assertEquals("1", xml.getAttributeValue(null, "class"));
        assertEquals("3", xml.getAttributeValue(null, "subclass"));
    }
}
