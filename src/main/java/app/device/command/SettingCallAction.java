/*
 * Turns one Flutter method call into one or more watch packets for settings such as wake gestures,
 * goals, alarms, weather, watch faces and prayer features. An instance is built per call from the
 * WatchSession, the MethodCall and a kind. run reads each argument through WatchSession's
 * getIntArg, getBoolArg and getStringArg helpers, which take a fallback value. Cases that use
 * CommandSender.sendCommand hand it the opcode, payload, transport and command name together.
 * Cases that use sendRaw first wrap the payload with DebugLogger.buildPacket. A case that throws,
 * such as one given an unknown calculation method or an empty minute list, leaves run before
 * anything is sent.
 */
package app.device.command;

import io.flutter.plugin.common.MethodCall;

import android.text.TextUtils;

import app.transfer.TransferHelper;
import app.worker.CommandSender;
import config.PhotoLayoutSwitch;
import encoder.AlarmEncoder;
import muslim.CalculationMethod;
import muslim.PrayerTime;
import util.DebugLogger;
import watch.data.Alarm;
import watch.data.DailyWeather;
import watch.data.ElementBean;
import watch.data.MessageInfo;
import watch.data.WatchFaceLayoutInfo;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one watch command chosen by kind. Each case reads its arguments with fixed defaults,
 * packs them into a byte payload and sends it over session.session, either through
 * CommandSender.sendCommand or directly with sendRaw.
 */
public final class SettingCallAction implements CommandTask {

    /**
     * Selects the case in run. Any value outside the listed cases is handled by the default case
     * as a day-level request.
     */
    public final int kind;
    /**
     * Gives each case its transport through the session field, plus the argument helpers and
     * cancelTimeout. session.session is read inside run, not stored at construction, so each case
     * uses whatever transport the session holds at that moment.
     */
    public final WatchSession session;
    /**
     * Source of every argument. A key that is missing gets the default written in its case.
     */
    public final MethodCall call;

    /**
     * Only stores references; nothing is read from the call until run.
     */
    public SettingCallAction(WatchSession session, MethodCall call, int kind) {
        this.kind = kind;
        this.session = session;
        this.call = call;
    }

    /**
     * Kinds 0–28 have their own cases, and any other value falls to the default case. Several
     * sendRaw cases call cancelTimeout themselves with the command name, while sendCommand cases
     * pass that name to sendCommand instead.
     */
    @Override
    public final void run() {
        // Every case ends in its own return or throw, so no case falls through into the next one.
        switch (this.kind) {
            case 0:
                TransferHelper tapSession = session.session;
                boolean tapToWake = WatchSession.getBoolArg(call, "enable", true);
                // The payload is one flag byte: 1 when enabled, which is the default, and 0
                // otherwise. It is sent with opcode -100.
                CommandSender.sendCommand(-100, new byte[] { (byte) (tapToWake ? 1 : 0) }, tapSession, session, "sendTapToWakeState");
                return;
            case 1:
                TransferHelper batterySavingSession = session.session;
                boolean batterySaving = WatchSession.getBoolArg(call, "enable", true);
                CommandSender.sendCommand(-108, new byte[] { (byte) (batterySaving ? 1 : 0) }, batterySavingSession, session, "sendBatterySaving");
                return;
            case 2:
                TransferHelper userSession = session.session;
                int weight = WatchSession.getIntArg(call, "weight", 65);
                int height = WatchSession.getIntArg(call, "height", 170);
                int gender = WatchSession.getIntArg(call, "gender", 0);
                int age = WatchSession.getIntArg(call, "age", 30);
                // The payload order is height, weight, age, gender, which differs from the order
                // the arguments are read. Each int keeps only its low 8 bits, so a weight of 300
                // is sent as 44.
                CommandSender.sendCommand(0x12, new byte[] { (byte) height, (byte) weight, (byte) age, (byte) gender }, userSession, session, "sendUserInfo");
                return;
            case 3:
                TransferHelper goalStepsSession = session.session;
                int goalSteps = WatchSession.getIntArg(call, "steps", 8000);
                // The step goal is sent as the bytes from DebugLogger.intToBytes in a 0x16 packet.
                // sendRaw takes no command name, so the timeout is cancelled on the next line.
                goalStepsSession.sendRaw(DebugLogger.buildPacket(0x16, DebugLogger.intToBytes(goalSteps)));
                session.cancelTimeout("sendGoalSteps");
                return;
            case 4:
                TransferHelper goalsSession = session.session;
                int dailySteps = WatchSession.getIntArg(call, "steps", 8000);
                int dailyCalories = WatchSession.getIntArg(call, "calories", 300);
                int dailyTrainingTime = WatchSession.getIntArg(call, "trainingTime", 30);
                // The 22-byte payload starts with two zero bytes, followed by tagged records. Tag
                // 1 sits at byte 2 with steps in bytes 3–6, tag 2 at byte 7 with calories in 8–11,
                // and tag 4 at byte 12 with training time in 13–16. Bytes 17–21 stay zero. With
                // the defaults, 8000, 300 and 30 fill those three slots.
                byte[] goals = new byte[22];
                goals[0] = 0;
                goals[1] = 0;
                byte[] stepsBytes = DebugLogger.intToBytes(dailySteps);
                goals[2] = 1;
                System.arraycopy(stepsBytes, 0, goals, 3, 4);
                byte[] caloriesBytes = DebugLogger.intToBytes(dailyCalories);
                goals[7] = 2;
                System.arraycopy(caloriesBytes, 0, goals, 8, 4);
                byte[] trainingTimeBytes = DebugLogger.intToBytes(dailyTrainingTime);
                goals[12] = 4;
                System.arraycopy(trainingTimeBytes, 0, goals, 13, 4);
                CommandSender.sendCommand(-71, goals, goalsSession, session, "sendDailyGoals");
                return;
            case 5:
                TransferHelper daySession = session.session;
                int dayArg = WatchSession.getIntArg(call, "day", 0);
                // The day argument goes through levelAt and then encodeLevel. The resulting code
                // drives both packets below.
                int level = WatchSession.levelAt(dayArg);
                byte levelCode = CommandSender.encodeLevel(level);
                byte[] levelPacket = null;
                // A 0x33 packet is built only for a code of 2 or less. It carries 4 when the code
                // is 2 and 3 for any lower code. For a higher code no 0x33 packet is built, and
                // levelPacket stays null.
                if (levelCode <= 2) {
                    byte[] levelPayload = new byte[1];
                    levelPayload[0] = (byte) (levelCode == 2 ? 4 : 3);
                    levelPacket = DebugLogger.buildPacket(0x33, levelPayload);
                }
                daySession.sendRaw(levelPacket);
                byte[] dayPayload = new byte[2];
                dayPayload[0] = 1;
                dayPayload[1] = levelCode;
                // The -74 packet with 1 and the same code is sent whatever the code was.
                daySession.sendRaw(DebugLogger.buildPacket(-74, dayPayload));
                return;
            case 6:
                TransferHelper alarmSession = session.session;
                int alarmId = WatchSession.getIntArg(call, "id", 0);
                int alarmHour = WatchSession.getIntArg(call, "hour", 4);
                int alarmMinute = WatchSession.getIntArg(call, "minute", 30);
                int alarmRepeatMode = WatchSession.getIntArg(call, "repeatMode", 127);
                boolean alarmEnabled = WatchSession.getBoolArg(call, "enable", true);
                // Defaults give alarm id 0 at 04:30, enabled, with repeat mode 127.
                // AlarmEncoder.encode supplies the body of the 0x11 packet.
                Alarm alarm = new Alarm(alarmEnabled, alarmId, alarmHour, alarmMinute, alarmRepeatMode);
                alarmSession.sendRaw(DebugLogger.buildPacket(0x11, AlarmEncoder.encode(alarm)));
                session.cancelTimeout("sendAlarm");
                return;
            case 7:
                TransferHelper newAlarmSession = session.session;
                int newAlarmId = WatchSession.getIntArg(call, "id", 0);
                int newAlarmHour = WatchSession.getIntArg(call, "hour", 4);
                int newAlarmMinute = WatchSession.getIntArg(call, "minute", 30);
                int newAlarmRepeatMode = WatchSession.getIntArg(call, "repeatMode", 127);
                boolean newAlarmEnabled = WatchSession.getBoolArg(call, "enable", true);
                Alarm newAlarm = new Alarm(newAlarmEnabled, newAlarmId, newAlarmHour, newAlarmMinute, newAlarmRepeatMode);
                // The new-alarm payload is a 5, 0 header followed by the first 8 bytes of the
                // encoded alarm. System.arraycopy throws IndexOutOfBoundsException if the encoded
                // alarm is shorter than 8 bytes.
                byte[] newAlarmPayload = new byte[10];
                newAlarmPayload[0] = 5;
                newAlarmPayload[1] = 0;
                System.arraycopy(AlarmEncoder.encode(newAlarm), 0, newAlarmPayload, 2, 8);
                CommandSender.sendCommand(-71, newAlarmPayload, newAlarmSession, session, "sendNewAlarm");
                return;
            case 8:
                TransferHelper deleteAlarmSession = session.session;
                int deleteAlarmId = WatchSession.getIntArg(call, "id", 0);
                // Uses the same -71 opcode as the new-alarm case, with header 5, 2 and the id in a
                // single byte. An id above 127 turns negative in the byte, so 200 is sent as -56.
                CommandSender.sendCommand(-71, new byte[] { 5, 2, (byte) deleteAlarmId }, deleteAlarmSession, session, "deleteNewAlarm");
                return;
            case 9:
                TransferHelper messageSession = session.session;
                String message = WatchSession.getStringArg(call, "message", "");
                int messageType = WatchSession.getIntArg(call, "type", 12);
                int versionCode = WatchSession.getIntArg(call, "versionCode", 200);
                // The text goes through sendMessage as a MessageInfo, not as a packet built here.
                // The defaults are type 12, version code 200 and empty text.
                messageSession.sendMessage(new MessageInfo(messageType, versionCode, message));
                session.cancelTimeout("sendMessage");
                return;
            case 10:
                TransferHelper otherMessageSession = session.session;
                boolean otherMessageEnabled = WatchSession.getBoolArg(call, "enable", true);
                CommandSender.sendCommand(28, new byte[] { (byte) (otherMessageEnabled ? 1 : 0) }, otherMessageSession, session, "sendOtherMessageState");
                return;
            case 11:
                // Weather is sent as two packets. The 0x43 packet holds lunar text and city in
                // big-endian UTF-16. The -75 packet holds pm25, sunrise, sunset and the city in
                // UTF-8. With an empty city neither packet is sent, but the timeout is still
                // cancelled.
                String city = WatchSession.getStringArg(call, "city", "Makkah");
                int temp = WatchSession.getIntArg(call, "temp", 32);
                int weatherId = WatchSession.getIntArg(call, "weatherId", 5);
                int pm25 = WatchSession.getIntArg(call, "pm25", 0);
                String lunar = (String) call.argument("lunar");
                if (lunar == null) {
                    lunar = "";
                }
                String festivalArg = (String) call.argument("festival");
                String festival = festivalArg != null ? festivalArg : "";
                int sunriseHour = WatchSession.getIntArg(call, "sunriseHour", 6);
                int sunriseMinute = WatchSession.getIntArg(call, "sunriseMinute", 0);
                int sunsetHour = WatchSession.getIntArg(call, "sunsetHour", 18);
                int sunsetMinute = WatchSession.getIntArg(call, "sunsetMinute", 30);
                TransferHelper weatherSession = session.session;
                if (!TextUtils.isEmpty(city)) {
                    // A non-empty festival takes the place of the lunar text.
                    if (!TextUtils.isEmpty(festival)) {
                        lunar = festival;
                    }
                    // Text longer than four chars is cut to its first four, so "abcdef" becomes
                    // "abcd".
                    if (!TextUtils.isEmpty(lunar) && lunar.length() > 4) {
                        lunar = lunar.substring(0, 4);
                    }
                    // Lunar text is left-padded with spaces to four characters
                    StringBuilder sb = new StringBuilder();
                    // The count starts at the text length, so "ab" gets two spaces in front and
                    // becomes "  ab". Empty lunar text gives four spaces.
                    for (int padding = !TextUtils.isEmpty(lunar) ? lunar.length() : 0; padding < 4; padding++) {
                        sb.append(" ");
                    }
                    if (!TextUtils.isEmpty(lunar)) {
                        sb.append(lunar);
                    }
                    String lunarText = sb.toString();
                    byte[] lunarBytes;
                    try {
                        // "unicodebigunmarked" is big-endian UTF-16 with no byte-order mark, two
                        // bytes per BMP char, so four padded chars become 8 bytes. If the encoding
                        // is unavailable, lunarBytes is null and the lunar block is left out of
                        // the packet.
                        lunarBytes = lunarText.getBytes("unicodebigunmarked");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        lunarBytes = null;
                    }
                    byte[] cityBytes;
                    try {
                        Charset unicodeCharset = Charset.forName("unicodebigunmarked");
                        // A trailing U+5E02 char is removed from the city before it is encoded.
                        // encodeTruncated is given a limit of 8.
                        cityBytes = DebugLogger.encodeTruncated(city.endsWith("\u5e02") ? city.substring(0, city.length() - 1) : city, 8, unicodeCharset);
                    } catch (UnsupportedCharsetException e) {
                        e.printStackTrace();
                        cityBytes = null;
                    }
                    // The text length counts only the byte arrays that were actually produced.
                    int packetLength = lunarBytes != null ? lunarBytes.length : 0;
                    if (cityBytes != null) {
                        packetLength += cityBytes.length;
                    }
                    byte[] todayPacket;
                    int dataOffset;
                    // With no positive pm25, the header is 3 bytes: flag 0, weather id and
                    // temperature. With a positive pm25, flag 1 is used, the two pm25 bytes from
                    // shortToBytes go at bytes 3–4, and the text starts at 5. For example, 8 lunar
                    // bytes, 6 city bytes and pm25 0 give a 17-byte packet.
                    if (pm25 <= 0) {
                        todayPacket = new byte[packetLength + 3];
                        todayPacket[0] = 0;
                        dataOffset = 3;
                    } else {
                        todayPacket = new byte[packetLength + 5];
                        todayPacket[0] = 1;
                        System.arraycopy(DebugLogger.shortToBytes(pm25), 0, todayPacket, 3, 2);
                        dataOffset = 5;
                    }
                    // Weather id and temperature keep only their low byte, so -5 degrees is sent
                    // as 0xFB.
                    todayPacket[1] = (byte) weatherId;
                    todayPacket[2] = (byte) temp;
                    int lunarLength = 0;
                    if (lunarBytes != null) {
                        lunarLength = lunarBytes.length;
                        System.arraycopy(lunarBytes, 0, todayPacket, dataOffset, lunarBytes.length);
                    }
                    if (cityBytes != null) {
                        // The city bytes follow the lunar bytes directly. lunarLength stays 0 when
                        // lunar encoding failed, so the city then starts right at the end of the
                        // header.
                        System.arraycopy(cityBytes, 0, todayPacket, lunarLength + dataOffset, cityBytes.length);
                    }
                    weatherSession.sendRaw(DebugLogger.buildPacket(0x43, todayPacket));
                    // The same trailing U+5E02 trim is applied again here, this time with UTF-8
                    // and a limit of 25.
                    byte[] cityUtf8Bytes = DebugLogger.encodeTruncated(city.endsWith("\u5e02") ? city.substring(0, city.length() - 1) : city, 25, StandardCharsets.UTF_8);
                    // The detail body has a fixed 9-byte part: 0, weather id, temperature, two
                    // pm25 bytes, sunrise hour and minute, then sunset hour and minute. The city
                    // bytes, if any, follow it.
                    byte[] detailPacket = new byte[cityUtf8Bytes != null ? cityUtf8Bytes.length + 9 : 9];
                    detailPacket[0] = 0;
                    detailPacket[1] = (byte) weatherId;
                    detailPacket[2] = (byte) temp;
                    byte[] pm25Bytes = DebugLogger.shortToBytes(pm25);
                    // The pm25 bytes are written with index 1 first, the reverse of what
                    // shortToBytes returns. The 0x43 packet above copies them in the order
                    // returned.
                    detailPacket[3] = pm25Bytes[1];
                    detailPacket[4] = pm25Bytes[0];
                    detailPacket[5] = (byte) sunriseHour;
                    detailPacket[6] = (byte) sunriseMinute;
                    detailPacket[7] = (byte) sunsetHour;
                    detailPacket[8] = (byte) sunsetMinute;
                    if (cityUtf8Bytes != null) {
                        System.arraycopy(cityUtf8Bytes, 0, detailPacket, 9, cityUtf8Bytes.length);
                    }
                    weatherSession.sendRaw(DebugLogger.buildPacket(-75, detailPacket));
                }
                session.cancelTimeout("sendTodayWeather");
                return;
            case 12:
                // Each day map gives weatherId, lowTemperature and highTemperature. A value that
                // is missing or not a Number falls back to 5, 25 or 35. A null days list gives an
                // empty forecast.
                List days = (List) call.argument("days");
                ArrayList forecast = new ArrayList();
                if (days != null) {
                    for (Map day : (List<Map>) days) {
                        Object weatherIdValue = day.get("weatherId");
                        int dayWeatherId = weatherIdValue instanceof Number ? ((Number) weatherIdValue).intValue() : 5;
                        Object lowValue = day.get("lowTemperature");
                        int lowTemperature = lowValue instanceof Number ? ((Number) lowValue).intValue() : 25;
                        Object highValue = day.get("highTemperature");
                        int highTemperature = highValue instanceof Number ? ((Number) highValue).intValue() : 35;
                        DailyWeather dailyWeather = new DailyWeather();
                        dailyWeather.weatherId = dayWeatherId;
                        dailyWeather.lowTemperature = lowTemperature;
                        dailyWeather.highTemperature = highTemperature;
                        forecast.add(dailyWeather);
                    }
                }
                TransferHelper forecastSession = session.session;
                // The payload is fixed at 21 bytes, three per day, so at most seven days are
                // packed and any extra days are ignored. Unused slots stay zero: three days fill
                // bytes 0–8 and leave 9–20 at 0.
                byte[] forecastBytes = new byte[21];
                int forecastOffset = 0;
                for (int index = 0; index < forecast.size() && forecastOffset < 21; index++) {
                    DailyWeather forecastDay = (DailyWeather) forecast.get(index);
                    forecastBytes[forecastOffset] = (byte) forecastDay.weatherId;
                    forecastBytes[forecastOffset + 1] = (byte) forecastDay.lowTemperature;
                    forecastBytes[forecastOffset + 2] = (byte) forecastDay.highTemperature;
                    forecastOffset += 3;
                }
                CommandSender.sendCommand(0x42, forecastBytes, forecastSession, session, "sendFutureWeather");
                return;
            case 13:
                TransferHelper citySession = session.session;
                String localCity = WatchSession.getStringArg(call, "city", "Makkah");
                Charset charset = StandardCharsets.UTF_8;
                // Keeps as many characters as fit below 24 UTF-8 bytes
                int remainingBytes = 24;
                int keptChars = 0;
                // Each char is measured on its own, and the loop stops at the first char that
                // brings the budget to zero or below. "Makkah" uses 6 bytes and is kept whole,
                // while 24 ASCII chars keep only 23.
                for (int charIndex = 0; charIndex < localCity.length(); charIndex++) {
                    String substring = localCity.substring(charIndex, charIndex + 1);
                    remainingBytes -= substring.getBytes(charset).length;
                    if (remainingBytes <= 0) {
                        break;
                    }
                    keptChars++;
                }
                // Only the kept prefix is sent, with no length byte and no padding.
                citySession.sendRaw(DebugLogger.buildPacket(0x45, localCity.substring(0, keptChars).getBytes(charset)));
                session.cancelTimeout("sendLocalCity");
                return;
            case 14:
                TransferHelper tempUnitSession = session.session;
                // The unit is cut to one byte, with 0 as the default.
                byte tempUnit = (byte) WatchSession.getIntArg(call, "unit", 0);
                CommandSender.sendCommand(0x7c, new byte[] { tempUnit }, tempUnitSession, session, "sendTempUnit");
                return;
            case 15:
                TransferHelper heartRateSession = session.session;
                int interval = WatchSession.getIntArg(call, "interval", 6);
                // A positive interval, 6 by default, goes as one byte in a 0x1f packet, so 300
                // would be sent as 44. Zero or a negative value sends nothing, yet the timeout is
                // still cancelled.
                if (interval > 0) {
                    if (interval <= 0) {
                        interval = 0;
                    }
                    byte intervalByte = (byte) interval;
                    byte[] intervalPayload = new byte[1];
                    intervalPayload[0] = intervalByte;
                    heartRateSession.sendRaw(DebugLogger.buildPacket(0x1f, intervalPayload));
                }
                session.cancelTimeout("enableTimingMeasureHeartRate");
                return;
            case 16:
                TransferHelper watchFaceSession = session.session;
                // The face index, default 1, is sent as a single byte.
                byte watchFaceIndex = (byte) WatchSession.getIntArg(call, "index", 1);
                CommandSender.sendCommand(0x19, new byte[] { watchFaceIndex }, watchFaceSession, session, "sendDisplayWatchFace");
                return;
            case 17:
                // The layout is handed to writeWatchFaceInfo, not packed here. The default
                // textColor 16777215 is 0xFFFFFF.
                WatchFaceLayoutInfo layout = new WatchFaceLayoutInfo();
                layout.timePosition = WatchSession.getIntArg(call, "timePosition", 0);
                layout.timeTopContent = WatchSession.getIntArg(call, "topContent", 1);
                layout.timeBottomContent = WatchSession.getIntArg(call, "bottomContent", 4);
                layout.textColor = WatchSession.getIntArg(call, "textColor", 16777215);
                String backgroundMd5 = (String) call.argument("backgroundMd5");
                layout.backgroundPictureMd5 = backgroundMd5 == null ? "00000000000000000000000000000000" : backgroundMd5;
                session.session.writeWatchFaceInfo(layout);
                session.cancelTimeout("sendWatchFaceLayout");
                return;
            case 18:
                boolean showPointer = WatchSession.getBoolArg(call, "showPointer", false);
                // The four elements are new ElementBean objects, so their type and positions are
                // whatever ElementBean starts with. Only showPointer comes from the call.
                ElementBean[] elements = {new ElementBean(), new ElementBean(), new ElementBean(), new ElementBean()};
                TransferHelper photoSession = session.session;
                // The 30-byte layout uses bytes 0–3 for 38, 3, 1 and the pointer flag. Bytes 4–5
                // stay zero, 6–9 are zeroed explicitly, and 10–29 hold four 5-byte element
                // records.
                byte[] photoLayout = new byte[30];
                photoLayout[0] = 38;
                photoLayout[1] = 3;
                photoLayout[2] = 1;
                photoLayout[3] = (byte) (showPointer ? 1 : 0);
                switch (PhotoLayoutSwitch.ordinalMap[1]) {
                    case 1:
                        throw null;
                    case 2:
                        throw null;
                    default:
                        byte zero = (byte) 0;
                        photoLayout[6] = zero;
                        photoLayout[7] = zero;
                        photoLayout[8] = zero;
                        photoLayout[9] = zero;
                        int elementOffset = 10;
                        // Each record is the element type, then x and y as two bytes each from
                        // int16ToBytes. For example, the second element takes bytes 15–19.
                        for (int elementIndex = 0; elementIndex < 4; elementIndex++) {
                            ElementBean element = elements[elementIndex];
                            photoLayout[elementOffset] = element.elementType;
                            byte[] xBytes = DebugLogger.int16ToBytes(element.positionX);
                            photoLayout[elementOffset + 1] = xBytes[0];
                            photoLayout[elementOffset + 2] = xBytes[1];
                            byte[] yBytes = DebugLogger.int16ToBytes(element.positionY);
                            photoLayout[elementOffset + 3] = yBytes[0];
                            photoLayout[elementOffset + 4] = yBytes[1];
                            elementOffset += 5;
                        }
                        CommandSender.sendCommand(-76, photoLayout, photoSession, session, "sendJieliPhotoWatchFaceLayout");
                        return;
                }
            case 19:
                TransferHelper faceIdSession = session.session;
                int faceId = WatchSession.getIntArg(call, "id", 0);
                boolean saveFace = WatchSession.getBoolArg(call, "save", true);
                // The payload is 0x11 followed by the id bytes at 1–4. When save is true a
                // trailing 1 is added, making 6 bytes; otherwise it is 5 bytes.
                byte[] faceIdPayload = new byte[saveFace ? 6 : 5];
                faceIdPayload[0] = 0x11;
                System.arraycopy(DebugLogger.intToBytes(faceId), 0, faceIdPayload, 1, 4);
                if (saveFace) {
                    faceIdPayload[5] = 1;
                }
                CommandSender.sendCommand(-76, faceIdPayload, faceIdSession, session, "sendJieliWatchFaceId");
                return;
            case 20:
                TransferHelper selectedDaySession = session.session;
                int selectedLevel = WatchSession.levelAt(WatchSession.getIntArg(call, "day", 0));
                byte selectedCode = CommandSender.encodeLevel(selectedLevel);
                // A packet is sent only when the code is 2 or less. Level 1 gets a two-byte body
                // (1, code), and any other level a three-byte body (1, 1, code).
                if (2 >= selectedCode) {
                    selectedDaySession.sendRaw(DebugLogger.buildPacket(-68, selectedLevel == 1 ? new byte[] { 1, selectedCode } : new byte[] { 1, 1, selectedCode }));
                }
                return;
            case 21:
                TransferHelper prayersSession = session.session;
                boolean prayersSaved = WatchSession.getBoolArg(call, "saved", true);
                List prayers = (List) call.argument("prayers");
                if (prayers == null) {
                    prayers = new ArrayList();
                }
                byte[] prayersPacket = null;
                // After the 4-byte header 1, 3, 1 and the saved flag, each prayer time takes two
                // bytes from int16ToBytes, so three times make a 10-byte body. An element that is
                // not an Integer throws ClassCastException. An empty list leaves prayersPacket
                // null.
                if (!prayers.isEmpty()) {
                    prayersPacket = new byte[prayers.size() * 2 + 4];
                    prayersPacket[0] = 1;
                    prayersPacket[1] = 3;
                    prayersPacket[2] = 1;
                    // The saved flag is inverted on the wire: 0 when saved, 1 when not.
                    prayersPacket[3] = (byte) (prayersSaved ? 0 : 1);
                    for (int prayerIndex = 0; prayerIndex < prayers.size(); prayerIndex++) {
                        System.arraycopy(DebugLogger.int16ToBytes(((Integer) prayers.get(prayerIndex)).intValue()), 0, prayersPacket, (prayerIndex * 2) + 4, 2);
                    }
                    prayersPacket = DebugLogger.buildPacket(-69, prayersPacket);
                }
                prayersSession.sendRaw(prayersPacket);
                session.cancelTimeout("sendMuslimPrayersState");
                return;
            case 22:
                List minutes = (List) call.argument("menit");
                if (minutes == null || minutes.isEmpty()) {
                    // A missing or empty list throws here, before any packet is built.
                    throw new IllegalArgumentException("menit wajib diisi");
                }
                int size = minutes.size();
                byte[] compensation = new byte[size];
                for (int minuteIndex = 0; minuteIndex < minutes.size(); minuteIndex++) {
                    Integer minute = (Integer) minutes.get(minuteIndex);
                    // Each minute is clamped to -128..127 before the byte cast so it cannot wrap:
                    // 200 becomes 127 and -300 becomes -128. A null entry counts as 0.
                    compensation[minuteIndex] = (byte) Math.max(-128, Math.min(127, minute == null ? 0 : minute.intValue()));
                }
                TransferHelper compensationSession = session.session;
                // After the header 1, 6, 0 there is room for seven values. More values are
                // dropped, and fewer leave the tail bytes zero.
                byte[] compensationPayload = new byte[10];
                compensationPayload[0] = 1;
                compensationPayload[1] = 6;
                compensationPayload[2] = 0;
                if (size > 0) {
                    System.arraycopy(compensation, 0, compensationPayload, 3, Math.min(size, 7));
                }
                CommandSender.sendCommand(-69, compensationPayload, compensationSession, session, "sendMuslimPrayerCompensation");
                return;
            case 23:
                LinkedHashMap<PrayerTime, Boolean> enabled = new LinkedHashMap<>();
                for (PrayerTime prayerType : PrayerTime.values()) {
                    // Each PrayerTime constant is looked up by its lower-cased name. A missing
                    // value or false gives 0, and a value that is not a Boolean throws
                    // ClassCastException.
                    Boolean flag = (Boolean) call.argument(prayerType.name().toLowerCase());
                    enabled.put(prayerType, Boolean.valueOf(flag != null && flag));
                }
                TransferHelper notificationSession = session.session;
                boolean notificationEnabled = WatchSession.getBoolArg(call, "enable", true);
                byte[] notificationPayload = new byte[10];
                notificationPayload[0] = 1;
                notificationPayload[1] = 4;
                notificationPayload[2] = 1;
                notificationPayload[3] = (byte) (notificationEnabled ? 1 : 0);
                for (Map.Entry<PrayerTime, Boolean> entry : enabled.entrySet()) {
                    // Each flag goes to its constant's index plus 4, after the header 1, 4, 1 and
                    // the master flag in byte 3. The 10-byte payload fits indexes 0–5; a larger
                    // index throws ArrayIndexOutOfBoundsException.
                    notificationPayload[entry.getKey().index + 4] = (byte) (entry.getValue() ? 1 : 0);
                }
                CommandSender.sendCommand(-69, notificationPayload, notificationSession, session, "sendMuslimPrayerNotification");
                return;
            case 24:
                // The type must equal a CalculationMethod constant name exactly, or valueOf
                // throws IllegalArgumentException.
                CalculationMethod calculationMethod = CalculationMethod.valueOf(WatchSession.getStringArg(call, "type", "KEMENAG"));
                // The Asr name defaults to SHAFII. Only SHAFII (type 1) and HANAFI (type 2) pass;
                // any other name throws IllegalArgumentException before anything is sent.
                String asrName = (String) call.argument("asrType");
                if (asrName == null) {
                    asrName = "SHAFII";
                }
                int asrType;
                if (asrName == null) {
                    throw new NullPointerException("Name is null");
                } else if (asrName.equals("SHAFII")) {
                    asrType = 1;
                } else if (asrName.equals("HANAFI")) {
                    asrType = 2;
                } else {
                    throw new IllegalArgumentException("No enum constant com.crrepa.ble.conn.type.CRPMuslimPrayerAsrCalculationType.".concat(asrName));
                }
                TransferHelper calculationSession = session.session;
                // asrType is always 1 or 2 at this point, so the payload is always 5 bytes: 1, 5,
                // 0, the method code, then the Asr code.
                byte[] calculationPayload = new byte[4 + (asrType != 0 ? 1 : 0)];
                calculationPayload[0] = 1;
                calculationPayload[1] = 5;
                calculationPayload[2] = 0;
                calculationPayload[3] = (byte) calculationMethod.code;
                if (4 < calculationPayload.length) {
                    // Shafi'i is sent as 0, Hanafi as 1
                    int asrCode = 0;
                    if (asrType != 1) {
                        if (asrType != 2) {
                            throw null;
                        }
                        asrCode = 1;
                    }
                    calculationPayload[4] = (byte) asrCode;
                }
                CommandSender.sendCommand(-69, calculationPayload, calculationSession, session, "sendMuslimPrayerCalculationType");
                return;
            case 25:
                TransferHelper locationSession = session.session;
                Double latitudeArg = (Double) call.argument("latitude");
                double latitude = latitudeArg != null ? latitudeArg.doubleValue() : 0.0;
                Double longitudeArg = (Double) call.argument("longitude");
                double longitude = longitudeArg != null ? longitudeArg.doubleValue() : 0.0;
                // The offset arrives in minutes and is sent in seconds, so 420 becomes 25200.
                int timezoneSeconds = WatchSession.getIntArg(call, "timezoneMinutes", 0) * 60;
                byte[] locationPayload = new byte[14];
                locationPayload[0] = 1;
                locationPayload[1] = 1;
                // Coordinates are multiplied by one million and truncated to int, so a longitude
                // of 106.75 becomes 106750000. Longitude goes in bytes 2–5, latitude in 6–9, and
                // the timezone seconds in 10–13.
                System.arraycopy(DebugLogger.intToBytes((int) (longitude * 1000000.0d)), 0, locationPayload, 2, 4);
                System.arraycopy(DebugLogger.intToBytes((int) (latitude * 1000000.0d)), 0, locationPayload, 6, 4);
                System.arraycopy(DebugLogger.intToBytes(timezoneSeconds), 0, locationPayload, 10, 4);
                CommandSender.sendCommand(-69, locationPayload, locationSession, session, "sendMuslimLocation");
                return;
            case 26:
                // The 10-byte payload is the header 1, 0, 0, the enable flag, start hour and
                // minute, end hour and minute, interval and repeat mode. Every value is cut to one
                // byte. The defaults run from 05:00 to 21:00 with interval 60 and repeat mode 127.
                byte[] tasbihPayload = new byte[10];
                tasbihPayload[0] = 1;
                tasbihPayload[1] = 0;
                tasbihPayload[2] = 0;
                tasbihPayload[3] = (byte) (WatchSession.getBoolArg(call, "enable", true) ? 1 : 0);
                tasbihPayload[4] = (byte) WatchSession.getIntArg(call, "startHour", 5);
                tasbihPayload[5] = (byte) WatchSession.getIntArg(call, "startMinute", 0);
                tasbihPayload[6] = (byte) WatchSession.getIntArg(call, "endHour", 21);
                tasbihPayload[7] = (byte) WatchSession.getIntArg(call, "endMinute", 0);
                tasbihPayload[8] = (byte) WatchSession.getIntArg(call, "interval", 60);
                tasbihPayload[9] = (byte) WatchSession.getIntArg(call, "repeatMode", 127);
                TransferHelper tasbihSession = session.session;
                CommandSender.sendCommand(-69, tasbihPayload, tasbihSession, session, "sendMuslimTasbihSetting");
                return;
            case 27:
                TransferHelper namesSession = session.session;
                boolean namesSaved = WatchSession.getBoolArg(call, "saved", true);
                List names = (List) call.argument("names");
                if (names == null) {
                    names = new ArrayList();
                }
                byte[] namesPacket = null;
                if (!names.isEmpty()) {
                    // After the header 1, 2, 1 and the inverted saved flag, each entry takes one
                    // byte. byteValue keeps the low 8 bits, so 300 becomes 44. An empty list
                    // leaves namesPacket null.
                    namesPacket = new byte[names.size() + 4];
                    namesPacket[0] = 1;
                    namesPacket[1] = 2;
                    namesPacket[2] = 1;
                    namesPacket[3] = (byte) (namesSaved ? 0 : 1);
                    for (int nameIndex = 0; nameIndex < names.size(); nameIndex++) {
                        namesPacket[nameIndex + 4] = ((Integer) names.get(nameIndex)).byteValue();
                    }
                    namesPacket = DebugLogger.buildPacket(-69, namesPacket);
                }
                namesSession.sendRaw(namesPacket);
                session.cancelTimeout("sendMuslimNameState");
                return;
            case 28:
                TransferHelper requestSession = session.session;
                int requestType = WatchSession.getIntArg(call, "type", 0);
                byte[] requestPacket;
                // Type 1 first sends a -74 packet (2, the code for level 1, 0), then a 0x35 packet
                // holding 0. Type 2 sends only a 0x36 packet holding 0. Any other type leaves
                // requestPacket null.
                if (requestType == 1) {
                    requestPacket = DebugLogger.buildPacket(0x35, new byte[] { 0 });
                    requestSession.sendRaw(DebugLogger.buildPacket(-74, new byte[] { 2, CommandSender.encodeLevel(1), 0 }));
                } else {
                    requestPacket = requestType == 2 ? DebugLogger.buildPacket(0x36, new byte[] { 0 }) : null;
                }
                requestSession.sendRaw(requestPacket);
                return;
            default:
                TransferHelper defaultSession = session.session;
                int requestedLevel = WatchSession.levelAt(WatchSession.getIntArg(call, "day", 0));
                // Level 2 first gets a 0x35 packet holding 4. Every level then gets a -74 packet
                // (2, encoded level, 0), the same shape that type 1 of the previous case uses for
                // level 1.
                if (requestedLevel == 2) {
                    defaultSession.sendRaw(DebugLogger.buildPacket(0x35, new byte[] { 4 }));
                }
                defaultSession.sendRaw(DebugLogger.buildPacket(-74, new byte[] { 2, CommandSender.encodeLevel(requestedLevel), 0 }));
                return;
        }
    }
}
