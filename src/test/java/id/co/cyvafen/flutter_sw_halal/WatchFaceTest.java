/*
 * Scripts watch-face queries, setters and two image uploads against a connected watch, then checks
 * the frames written, the decoded events and the watchFaceTransfer progress events. LAYOUT is a
 * canned layout reply shared by both tests. An upload is refused until a layout has been read, and
 * the image is scaled to that layout's size. An upload runs as the watch accepting a file, asking
 * for packages through "watch send" lines, and ending in a completed or error event. The second
 * test drives a refusal and an abort through that same path.
 */
package id.co.cyvafen.flutter_sw_halal;

import static id.co.cyvafen.flutter_sw_halal.WatchScript.CALL;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.RESULT;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.count;
import static id.co.cyvafen.flutter_sw_halal.WatchScript.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.BootApp;

/** Watch faces, their queries and setters, and the uploads of a background and a photo face. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BootApp.class)
public class WatchFaceTest {
    /** The layout reply: time position 1, contents 2 and 3, colour, md5 nibbles, 16x16 with an 8x8 thumbnail, then the compression code. */
    static final String LAYOUT = "watch reply 39 feea103339010203ffff" + "000102030405060708090a0b0c0d0e0f".repeat(2) + "0010000800100008";
    static final String TRANSFER = "watchFaceTransfer";

    @Test
    public void watchFacesAreQueriedSetAndUploaded() throws Exception {
        // A 32-pixel PNG from WatchScript.png, larger than the layout's 16 by 16, so the upload
        // has to scale it.
        String png = WatchScript.png(32);
        String out = WatchScript.connected(
                "watch reply a6 feea100fa601020041000501420007", CALL + "queryWatchFaceList",
                "watch reply a6 feea1006a601", CALL + "queryWatchFaceList",
                "watch reply 29 feea10062902", CALL + "queryDisplayWatchFace",
                CALL + "sendDisplayWatchFace {\"index\":3}",
                LAYOUT + "ff", CALL + "queryWatchFaceLayout",
                CALL + "sendWatchFaceLayout {\"timePosition\":2,\"textColor\":16711680,\"backgroundMd5\":\"" + "0123456789abcdef".repeat(2) + "\"}",
                "watch reply b4 feea1009b426001010 feea101bb42601100020006400200010005000600050001000a000",
                CALL + "queryPhotoWatchFaceInfo",
                "watch reply b7 feea100bb70a0b00100000", CALL + "queryPhotoWatchFaceAvailableSize",
                "watch reply b4 feea1023b4260402010000ffffffff0110002000023000400003500060000470008000",
                CALL + "queryJieliPhotoWatchFaceLayout",
                "watch reply b4 feea1017b426050101000178008c000700000009000000", CALL + "queryJieliPhotoWatchFace",
                "watch reply ba feea1008ba020304", CALL + "queryJieliWatchFaceInfo",
                CALL + "sendJieliWatchFaceId {\"id\":7,\"save\":true}",
                CALL + "sendJieliPhotoWatchFaceLayout {\"showPointer\":true}",
                // The watch accepts each file and asks for its packages; it says when it has the whole file.
                "watch reply 6e feea10066e00", "watch reply b7 feea1006b701",
                CALL + "sendWatchFaceBackground {\"png\":" + png + ",\"timeout\":5}", "watch send feea1006b702",
                CALL + "sendJieliPhotoWatchFace {\"png\":" + png + ",\"id\":1,\"x\":10,\"y\":20}",
                "watch send feea1006b702", "watch send feea1006b702");
        assertTrue(out.contains(event("queryWatchFaceList", "count=2 [idx=05 type=A] [idx=17 type=B]")));
        assertTrue(out.contains(event("queryWatchFaceList", "count=0")));
        assertTrue(out.contains(event("queryDisplayWatchFace", "2")));
        assertTrue(out.contains("watch got feea10061903\n"));
        // Width and height are printed run together, so the 16 by 16 size reads 1616 and the 8 by
        // 8 thumbnail reads 88.
        assertTrue(out.contains("size=1616 thumb=88 compression=ORIGINAL"));
        // Each hex character of the sent md5 string becomes its own byte: 0 becomes 00, f becomes
        // 0f, and the 32 characters fill 32 bytes.
        assertTrue(out.contains("watch got feea102a38020104f800" + "000102030405060708090a0b0c0d0e0f".repeat(2) + "\n"));
        // The photo face's thumbnail is the watch-face layout's.
        assertTrue(out.contains("PhotoFaceInfo{width=16, height=16, thumbWidth=8, thumbHeight=8, sizeFlag=0, formatFlag=0, time=16,32 100x32"));
        assertTrue(out.contains(event("queryPhotoWatchFaceAvailableSize", "width=1 height=4076")));
        assertTrue(out.contains("showPointer=true, photoDisplayMode=null, videoDisplayMode=ONCE"));
        assertTrue(out.contains("photoList=[7], watchHandID=9}"));
        assertTrue(out.contains(event("queryJieliWatchFaceInfo", "CRPJieliWatchFaceInfo{apiVersion=3, feature=4}")));
        assertTrue(out.contains("watch got feea100bb4110700000001\n"));
        assertTrue(out.contains("watch got feea1023b4260301010000000000"));
        // The 32x32 image goes scaled to the layout's 16x16 with its 8x8 thumbnail: 640 bytes of RGB565, 3 packages.
        assertTrue(out.contains("watch got feea100c6eff80020000"));
        assertTrue(out.contains("watch got feea10a8b7010002f800"));
        // The photo face: the thumbnail file, then the photo, each a PNG (file type 5).
        assertEquals(2, count(out, "watch got feea100c6e05"));
        // Three transfers start, the background plus the photo face's two files, while two
        // completions are counted.
        assertEquals(3, count(out, event(TRANSFER, "starting")));
        assertEquals(2, count(out, event(TRANSFER, "completed")));
        // Nothing may be printed after the last completion.
        assertTrue(out.endsWith(event(TRANSFER, "completed") + "\n"));
    }

    @Test
    public void uploadsEndOnARefusalOrAnAbort() throws Exception {
        String send = CALL + "sendWatchFaceBackground {\"png\":" + WatchScript.png(16) + "}";
        // The first send comes before any layout is read and is refused; the second meets a 6e03
        // reply and fails as a CRC error; the third is accepted and then aborted, which must write
        // the b705 frame.
        String out = WatchScript.connected(send, LAYOUT + "ff", CALL + "queryWatchFaceLayout",
                "watch reply 6e feea10066e03", send,
                "watch reply 6e feea10066e00", send, CALL + "abortWatchFaceBackground");
        assertTrue(out.contains(RESULT + "sendWatchFaceBackground error LAYOUT_BELUM_DIBACA"));
        assertTrue(out.contains(event(TRANSFER, "error=3 FILE_CRC_ERROR")));
        assertTrue(out.contains("watch got feea1006b705\n"));
        assertTrue(out.contains(event(TRANSFER, "error=5 FILE_TRANS_CANCEL")));
    }
}
