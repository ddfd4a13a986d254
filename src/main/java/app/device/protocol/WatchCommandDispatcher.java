/*
 * Turns reply packets from a watch into text reports on listener sessions, and sends the follow-up
 * requests that paged replies need. appendPacket gathers notification chunks into packetBuffer
 * until the length named in the packet header is reached. Only after it returns true should
 * processCommand run: it reads the command byte at offset 4, strips the header and hands the
 * payload to one handler. Paged data (step, calorie, distance, blood-oxygen, blood-pressure,
 * temperature and heart-rate series) builds up across calls in the buffer fields and
 * heartRateCache. Each non-final page makes its handler queue a request for the next page through
 * PacketQueue. Some replies also change shared static holders, such as AiSupport.state,
 * SignatureStore.instance, the photo fields of DataParser and the protocol version on
 * GattConnection.instance.
 */
package app.device.protocol;

import app.device.command.CallbackRegisterTask;
import app.device.command.PhoneAlarmTask;
import app.device.command.ResultReporter;
import app.device.command.SessionAction;
import app.device.command.WatchSession;
import app.transfer.TransferHelper;
import app.worker.CommandSender;

import assistant.AiState;
import assistant.AiSupport;
import assistant.DeviceNameHolder;
import assistant.DeviceVersionHolder;
import assistant.SignatureStore;

import base.CommandParserBase;

import charset.Signatures;

import codec.CategoryBuffer;
import codec.DataParser;
import codec.DeviceStrings;
import codec.GpsStore;

import enums.EnumUnboxing;

import feature.FeatureSupport;

import file.FilePayload;
import file.FileReceiver;

import flags.DeviceFlags;
import flags.FlagState;

import jieli.JieliSupport;

import model.BloodPressureBuffer;
import model.EntryRecord;
import model.TimeSpanRecord;

import muslim.CalculationMethod;
import muslim.Formats;
import muslim.PrayerTime;

import records.MultiRecord;

import series.TemperatureBuffer;
import series.TimedValue;

import lordanix.LordanixFaceEntry;

import signature.SignatureSet;

import app.transfer.BackgroundTasks;
import background.BackgroundTransInitiator;
import photo.PhotoFacePacket;

import task.SyncState;
import task.SyncStates;

import time.TimeEntry;

import util.DebugLogger;

import watch.data.StepOrPeriodTimeInfo;
import watch.data.BloodPressureSeries;
import watch.data.DeviceInfo;
import watch.data.ElementBean;
import watch.data.GpsPoint;
import watch.data.HealthMeasureInfo;
import watch.data.HeartRateInfo;
import watch.data.HisiliconWatchFaceInfo;
import watch.data.HisiliconWatchFaceLayoutInfo;
import watch.data.HistoryBloodOxygenInfo;
import watch.data.HistoryBloodPressureInfo;
import watch.data.HistoryBreathRateInfo;
import watch.data.HistoryHrvInfo;
import watch.data.HistoryStressInfo;
import watch.data.IntRange;
import watch.data.JieliWatchFaceInfo;
import watch.data.JieliWatchFaceLayoutInfo;
import watch.data.ListInfo;
import watch.data.MovementHeartRateInfo;
import watch.data.MuslimTasbihSettingInfo;
import watch.data.PerformanceInsightsInfo;
import watch.data.PeriodInfo;
import watch.data.PhotoFaceInfo;
import watch.data.PhotoWatchFaceInfo;
import watch.data.SleepInfo;
import watch.data.WatchFaceBean;
import watch.data.WatchFaceLayoutInfo;
import watch.data.WorldClockInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class WatchCommandDispatcher extends CommandParserBase {
    /**
     * Listener slots that this class never assigns itself; each handler reads its slot when a
     * reply arrives and reports through that listener's session. For most replies a null slot
     * means the reply is decoded for nothing or not decoded at all, so a query's answer is lost
     * unless its listener is set before the reply comes back. Some slots serve several replies:
     * weatherListener also carries the temperature unit, batterySavingListener the battery level,
     * and sizeListener three different size replies.
     */
    public SessionAction sosAlertListener;
    public SessionAction batterySavingListener;
    public ResultReporter hrvListener;
    public ResultReporter stressListener;
    public ResultReporter newHrvListener;
    public ResultReporter breathRateListener;
    public ResultReporter worldClockListener;
    public ResultReporter aiChatListener;
    public SessionAction caloriesListener;
    public SessionAction distanceListener;
    public ResultReporter photoWatchFaceListener;
    public ResultReporter alarmListener;
    public CallbackRegisterTask goalStepListener;
    public CallbackRegisterTask languageListener;
    public CallbackRegisterTask metricSystemListener;
    public CallbackRegisterTask otherMessageListener;
    public CallbackRegisterTask quickViewListener;
    public CallbackRegisterTask sedentaryListener;
    public CallbackRegisterTask timeSystemListener;
    public CallbackRegisterTask displayWatchFaceListener;
    public CallbackRegisterTask versionListener;
    public CallbackRegisterTask supportFunctionListener;
    public CallbackRegisterTask doNotDisturbListener;
    public CallbackRegisterTask heartRateQueryListener;
    public CallbackRegisterTask watchFaceLayoutListener;
    public ResultReporter watchFaceListener;
    public ResultReporter waterIntakeListener;
    public ResultReporter displayTimeListener;
    public CallbackRegisterTask handWashingListener;
    public CallbackRegisterTask brightnessListener;
    public CallbackRegisterTask watchFaceListListener;
    public CallbackRegisterTask pillReminderListener;
    public CallbackRegisterTask tapToWakeListener;
    public CallbackRegisterTask dailyGoalsListener;
    public CallbackRegisterTask messageListListener;
    public SessionAction sizeListener;
    public CallbackRegisterTask vibrationListener;
    public CallbackRegisterTask uiVersionListener;
    public CallbackRegisterTask jieliWatchFaceInfoListener;
    public CallbackRegisterTask tasbihListener;
    public ResultReporter muslimListener;
    public ResultReporter muslimNameListener;
    public CallbackRegisterTask sosStateListener;
    public ResultReporter activityListener;
    public CallbackRegisterTask deviceInfoListener;
    public ResultReporter sleepListener;
    public CallbackRegisterTask deviceRenameListener;
    public ResultReporter heartRateListener;
    public CallbackRegisterTask prayerCompensationListener;
    public ResultReporter bloodPressureListener;
    public ResultReporter bloodOxygenListener;
    public ResultReporter weatherListener;
    public ResultReporter findPhoneListener;
    public SessionAction stepsListener;
    public ResultReporter temperatureListener;
    /**
     * State of the packet being rebuilt by appendPacket. packetComplete is true between packets,
     * packetLength is the total size named by the header, packetReceived counts the bytes copied
     * so far and packetBuffer holds them. processCommand reads packetBuffer directly, so it must
     * only run after appendPacket has returned true.
     */
    public boolean packetComplete = true;
    public int packetLength = 0;
    public int packetReceived = 0;
    public byte[] packetBuffer = null;
    /**
     * Shared scratch space for heart-rate transfers. handleMeasureHeartRate keeps per-slot value
     * lists in primary and per-slot start times in secondary. Command 54 copies day chunks into
     * the byte array in tertiary. Command 53 and handleDayHistory keep page lists keyed by number
     * in quaternary. Commands 53 and 54 lock on this object while they use it.
     */
    public final TransferHelper heartRateCache = new TransferHelper(4);
    /**
     * Half-hour lists for today and yesterday. Each category handler clears a list on the first
     * page of its day and appends every later page, so pages must arrive in order, starting from
     * that first page.
     */
    public final CategoryBuffer stepsCategoryBuffer;
    public final CategoryBuffer caloriesBuffer;
    public final CategoryBuffer distanceBuffer;
    /**
     * temperatureBuffer holds the timing array filled by handleTemperature and the 20-page history
     * of handleTemperatureHistory. bloodOxygenBuffer holds today, yesterday and 20-page history
     * lists. bloodPressureBuffer holds the 20-page list of min/max pairs.
     */
    public final TemperatureBuffer temperatureBuffer;
    public final TemperatureBuffer bloodOxygenBuffer;
    public final BloodPressureBuffer bloodPressureBuffer;
    /**
     * When true, a synced sleep record whose REM time is not positive goes through
     * DataParser.correctSleep before it is reported, and the report is named syncRemSleep instead
     * of syncSleep.
     */
    public boolean sleepCorrectionEnabled;

    /**
     * Gives the category, blood-oxygen and blood-pressure buffers empty lists up front, so the
     * page handlers can clear and append to them without null checks.
     */
    public WatchCommandDispatcher() {
        CategoryBuffer steps = new CategoryBuffer();
        steps.todayValues = new ArrayList<>();
        steps.yesterdayValues = new ArrayList<>();
        stepsCategoryBuffer = steps;
        CategoryBuffer calories = new CategoryBuffer();
        calories.todayValues = new ArrayList<>();
        calories.yesterdayValues = new ArrayList<>();
        caloriesBuffer = calories;
        CategoryBuffer distance = new CategoryBuffer();
        distance.todayValues = new ArrayList<>();
        distance.yesterdayValues = new ArrayList<>();
        distanceBuffer = distance;
        temperatureBuffer = new TemperatureBuffer(13);
        TemperatureBuffer oxygen = new TemperatureBuffer(8);
        oxygen.todayValues = new ArrayList<>();
        oxygen.yesterdayValues = new ArrayList<>();
        oxygen.historyValues = new ArrayList<>();
        bloodOxygenBuffer = oxygen;
        BloodPressureBuffer pressure = new BloodPressureBuffer();
        pressure.values = new ArrayList<>();
        bloodPressureBuffer = pressure;
        sleepCorrectionEnabled = false;
    }

    /**
     * Only payloads of at least 61 bytes are read: byte 0 is a type and each later byte is boxed
     * as a signed Integer.
     */
    public static void parseRawBytes(byte[] data) {
        if (!DebugLogger.isEmpty(data) && data.length >= 61) {
            byte type = data[0];
            ArrayList values = new ArrayList<>();
            for (int i = 1; i < data.length; i++) {
                values.add(Integer.valueOf(data[i]));
            }
        }
    }

    /**
     * Formats each byte, from last to first, as two hex digits; a one-digit value such as 0x0A
     * gives "a", which is padded to "0a".
     */
    public static void printHexDump(byte[] data) {
        if (!DebugLogger.isEmpty(data)) {
            for (int i = data.length - 1; i >= 0; i--) {
                String hex = Integer.toHexString(data[i] & 0xff);
                if (hex.length() == 1) {
                    hex = "0".concat(hex);
                }
                hex.toUpperCase();
            }
        }
    }

    /**
     * Inputs shorter than two bytes are ignored. For type 1, every byte after the type byte goes
     * into a FilePayload, so a 5-byte input gives a 4-byte payload.
     */
    public static void handleFileCommand(byte[] data) {
        if (!DebugLogger.isEmpty(data) && data.length >= 2) {
            byte type = data[0];
            if (type != 0) {
                if (type == 1) {
                    int length = data.length - 1;
                    byte[] payload = new byte[length];
                    System.arraycopy(data, 1, payload, 0, length);
                    new FilePayload(payload);
                    DebugLogger.error("FileManager is null");
                }
            } else {
                FileReceiver manager = FileReceiver.instance;
                byte value = data[1];
                manager.getClass();
            }
        }
    }

    public static void checkPayloadHeader(byte[] data) {
        if (!DebugLogger.isEmpty(data) && data.length >= 2) {
            byte type = data[0];
        }
    }

    public static void handleFileData(byte[] data) {
        new FilePayload(data);
        DebugLogger.error("FileManager is null");
    }

    public static void checkPayload(byte[] data) {
        if (DebugLogger.isEmpty(data)) {
            return;
        }
        byte type = data[0];
    }

    public static void parseShortPayload(byte[] data) {
        if (!DebugLogger.isEmpty(data) && data.length >= 2 && data[0] == 4) {
            byte value = data[1];
        }
    }

    /**
     * Needs at least 14 bytes. It reads the bytes at offsets 2 and 3 as start hour and minute, and
     * sets the bytes at 4 and 5 as month and day of month on a Calendar. It then reads the bytes
     * at 6 and 7 as end hour and minute, and one more byte at offset 14 when present.
     */
    public static void parseDateTimePayload(byte[] data) {
        if (data.length >= 14) {
            byte type = data[0];
            byte hour = data[2];
            byte minute = data[3];
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, data[4]);
            calendar.set(Calendar.DAY_OF_MONTH, data[5]);
            calendar.getTime();
            byte endHour = data[6];
            byte endMinute = data[7];
            if (14 < data.length) {
                byte extra = data[14];
            }
        }
    }

    public static void handleBloodOxygenHistoryFile(byte[] data) {
        new FilePayload(data);
        DebugLogger.error("FileManager is null");
    }

    public static void parseFourByteHeader(byte[] data) {
        if (DebugLogger.isEmpty(data)) {
            return;
        }
        byte first = data[0];
        byte second = data[1];
        byte third = data[2];
        byte fourth = data[3];
    }

    /**
     * Handles GPS detail replies. After the type byte, type 1 carries a track chunk: a 4-byte
     * start time, a 2-byte chunk index, then 8-byte latitude/longitude pairs. Each chunk is added
     * to the track stored in GpsStore.tracks under its start time, and the next index is requested
     * with command -77; an index of 65535 ends the exchange with no further request. Type 3 passes
     * everything after its first payload byte on as file data, and types 0, 2 and 8 are ignored.
     */
    public static void parseGpsDetail(byte[] data) {
        if (!DebugLogger.isEmpty(data) && data.length >= 1) {
            int length = data.length;
            int payloadLength = length - 1;
            byte[] payload = new byte[payloadLength];
            System.arraycopy(data, 1, payload, 0, payloadLength);
            byte type = data[0];
            CommandSender.logValue("type: ", type);
            if (type != 8 && type != 0) {
                if (type != 1) {
                    if (type != 2 && type == 3 && payloadLength != 1) {
                        int fileLength = length - 2;
                        byte[] file = new byte[fileLength];
                        System.arraycopy(payload, 1, file, 0, fileLength);
                        new FilePayload(file);
                        DebugLogger.error("FileManager is null");
                    }
                } else {
                    // Pairs start at payload offset 6, right after the time and index fields,
                    // which is why a payload shorter than 6 bytes is not read at all.
                    int offset = 6;
                    if (payloadLength >= 6) {
                        byte[] timeBytes = new byte[4];
                        System.arraycopy(payload, 0, timeBytes, 0, 4);
                        int startTime = (int) DebugLogger.readUInt32(timeBytes);
                        byte[] indexBytes = new byte[2];
                        System.arraycopy(payload, 4, indexBytes, 0, 2);
                        int index = DebugLogger.combineBytes(indexBytes[1], indexBytes[0]);
                        HashMap trackMap = GpsStore.tracks;
                        if (index == 65535) {
                            WatchTime.toLocalTime(startTime * 1000L);
                            List track = (List) trackMap.get(startTime);
                            return;
                        }
                        byte[] valueBytes = new byte[4];
                        ArrayList points = new ArrayList<>();
                        // offset indexes the payload, but the bound uses data.length, which is one
                        // byte longer. So offset <= length - 9 means offset + 8 <= payload length,
                        // and only whole pairs are read. A 23-byte reply has a 22-byte payload
                        // with pairs at offsets 6 and 14.
                        for (; offset <= length - 9; offset += 8) {
                            System.arraycopy(payload, offset, valueBytes, 0, 4);
                            long latitudeRaw = DebugLogger.readUInt32(valueBytes);
                            System.arraycopy(payload, offset + 4, valueBytes, 0, 4);
                            long longitudeRaw = DebugLogger.readUInt32(valueBytes);
                            ArrayList segment = new ArrayList<>();
                            long count = 0L;
                            // A raw latitude of 1 or 0 is not a coordinate. The longitude field
                            // then holds a count below 10000 of filler points: (0, 0) for 1 and
                            // (200, 200) for 0; a count of 10000 or more adds nothing. Any other
                            // pair is converted by GpsStore.toCoordinate. A result beyond ±90
                            // latitude or ±180 longitude is replaced by (200, 200), which lies
                            // outside the range that check allows.
                            if (latitudeRaw == 1L) {
                                if (longitudeRaw < 10000L) {
                                    for (; count < longitudeRaw; count += 1L) {
                                        segment.add(new GpsPoint(0.0, 0.0));
                                    }
                                }
                            } else if (latitudeRaw == 0L) {
                                if (longitudeRaw < 10000L) {
                                    for (; count < longitudeRaw; count += 1L) {
                                        segment.add(new GpsPoint(200.0, 200.0));
                                    }
                                }
                            } else {
                                double latitude = GpsStore.toCoordinate(latitudeRaw);
                                double longitude = GpsStore.toCoordinate(longitudeRaw);
                                segment.add(!(90.0 < Math.abs(latitude)) && !(180.0 < Math.abs(longitude))
                                        ? new GpsPoint(latitude, longitude)
                                        : new GpsPoint(200.0, 200.0));
                            }
                            points.addAll(segment);
                        }
                        // The chunk extends whatever is already stored for this start time, so
                        // chunks must arrive in index order for the track to be in order.
                        List track = (List) trackMap.get(startTime);
                        if (track == null) {
                            track = new ArrayList<>();
                        }
                        track.addAll(points);
                        trackMap.put(startTime, track);
                        int nextIndex = index + 1;
                        CommandSender.logValue("formatGetGpsDetailCmd index: ", nextIndex);
                        // Request layout: byte 0 is 1, bytes 1-4 are the start time and bytes 5-6
                        // the next index, so a reply with index 4 asks for chunk 5.
                        byte[] request = new byte[7];
                        request[0] = 1;
                        System.arraycopy(DebugLogger.intToBytes(startTime), 0, request, 1, 4);
                        System.arraycopy(DebugLogger.shortToBytes(nextIndex), 0, request, 5, 2);
                        byte[] command = DebugLogger.buildPacket(-77, request);
                        PacketQueue.send(0, false, command);
                    }
                }
            }
        }
    }

    /**
     * Routes background-transfer status replies. Types 1 and 2 wrap the rest of the reply in a
     * FilePayload for the current BackgroundTransInitiator, and type 2 marks it complete. Type 12
     * adds a UTF-8 string to DeviceStrings.values, and type 14 logs SPP support. Types 6 and 10
     * report sizes and return early, types 7 to 9 return at once, and unknown types reach the end
     * with nothing to deliver. Type 5 is the only case that keeps cancel at 1, so it cancels the
     * current task and fails it with code 4.
     */
    public final void handleStatusCommand(byte[] data) {
        int length = data.length;
        int cancel = 1;
        int payloadLength = length - 1;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(data, 1, payload, 0, payloadLength);
        byte type = data[0];
        FilePayload filePayload;
        if (type != 1) {
            if (type != 2) {
                filePayload = null;
                if (type != 12) {
                    if (type != 14) {
                        switch (type) {
                            case 5:
                                break;
                            case 6: {
                                SessionAction listener = this.sizeListener;
                                if (listener != null) {
                                    // With fewer than 4 payload bytes the size is 0. A 4-byte
                                    // value that is 0, or negative after the int cast, is reported
                                    // as 1; any positive value is reported as it is.
                                    int size = 1;
                                    if (payloadLength < 4) {
                                        size = 0;
                                    } else {
                                        int value = (int) DebugLogger.readUInt32(payload);
                                        if (value > 0) {
                                            size = value;
                                        }
                                    }
                                    listener.onValue(size);
                                }
                                return;
                            }
                            case 7:
                            case 8:
                            case 9:
                                return;
                            case 10: {
                                if (payloadLength < 5) {
                                    return;
                                }
                                // The size sits after the kind byte at payload offsets 1-4, and
                                // values over 20 are reduced by 20: 1044 becomes 1024, while 20 or
                                // less stays unchanged. The kind byte then picks who hears it: 3
                                // the size listener, 11 the photo watch-face listener and 8 only
                                // the log.
                                byte[] sizeBytes = new byte[4];
                                System.arraycopy(payload, 1, sizeBytes, 0, 4);
                                int size = (int) DebugLogger.readUInt32(sizeBytes);
                                if (20 < size) {
                                    size -= 20;
                                }
                                if (11 <= payloadLength) {
                                    byte high = payload[10];
                                    byte low = payload[9];
                                }
                                byte kind = payload[0];
                                if (kind == 3) {
                                    SessionAction listener = this.sizeListener;
                                    if (listener != null) {
                                        listener.onValue(size);
                                    }
                                } else if (kind == 15) {
                                    ArrayList values = DeviceStrings.values;
                                } else if (kind == 8) {
                                    CommandSender.logValue("onAvailableSize: ", size);
                                } else if (kind == 10) {
                                    DeviceFlags.state.getClass();
                                } else if (kind == 11) {
                                    ResultReporter listener = photoWatchFaceListener;
                                    if (listener != null) {
                                        listener.reportWatchFaceSize(1, size);
                                    }
                                }
                                return;
                            }
                            default:
                                cancel = 0;
                                break;
                        }
                    } else {
                        if (!DebugLogger.isEmpty(payload)) {
                            boolean supported = payload[0] > 0;
                            DebugLogger.info("supportSPP: " + supported);
                        }
                        cancel = 0;
                    }
                } else {
                    if (!DebugLogger.isEmpty(payload)) {
                        String text = new String(payload, StandardCharsets.UTF_8);
                        DeviceStrings.values.add(text);
                    }
                    cancel = 0;
                }
            } else {
                filePayload = new FilePayload(0, payload);
                filePayload.complete = true;
                cancel = 0;
            }
        } else {
            filePayload = new FilePayload(0, payload);
            cancel = 0;
        }
        // Reached only by types 1, 2, 5, 12, 14 and unknown types; with no current task nothing
        // more happens.
        BackgroundTransInitiator task = BackgroundTasks.instance.current;
        if (task != null) {
            if (cancel != 0) {
                task.cancel();
                task.fail(4);
                return;
            }
            if (filePayload != null) {
                task.onPayload(filePayload);
            }
        }
    }

    /**
     * Ignores replies shorter than two bytes, and also the two-byte form whose second byte is 1.
     * Otherwise the first byte is reported unsigned, so 0xB4 gives 180.
     */
    public final void handleHeartRateMeasuring(byte[] data) {
        if (!DebugLogger.isEmpty(data) && (data.length != 2 || data[1] != 1) && 2 <= data.length) {
            int value = (data.length > 0 ? data[0] : 0) & 0xff;
            ResultReporter listener = heartRateListener;
            if (listener != null) {
                listener.session.report("_hrMeasuring", String.valueOf(value));
            }
        }
    }

    /**
     * An empty reply is reported as state 0.
     */
    public final void handleTimingHeartRateQuery(byte[] data) {
        if (heartRateQueryListener != null) {
            byte state = !DebugLogger.isEmpty(data) ? data[0] : (byte) 0;
            WatchSession session = heartRateQueryListener.session;
            session.report("queryTimingMeasureHeartRate", String.valueOf(state));
        }
    }

    /**
     * An empty reply reports size=0 data=null. The listener's kind decides the report name: 22
     * gives queryAllAlarm and any other kind queryAllNewAlarm. handleHealthCommand uses the same
     * rule for the new-format alarm list.
     */
    public final void handleAlarmList(byte[] data) {
        if (alarmListener != null) {
            List alarms;
            if (DebugLogger.isEmpty(data)) {
                alarms = null;
            } else {
                alarms = DataParser.parseAlarms(0, false, data);
            }
            ResultReporter listener = alarmListener;
            String text = new StringBuilder("size=").append(alarms == null ? 0 : alarms.size()).append(" data=")
                    .append(alarms).toString();
            switch (listener.kind) {
                case 22:
                    listener.session.report("queryAllAlarm", text);
                    break;
                default:
                    listener.session.report("queryAllNewAlarm", text);
                    break;
            }
        }
    }

    /**
     * Collects half-hour step values for today and yesterday over four pages. Index 0 clears today
     * and index 2 clears yesterday; pages 0-1 go to today and pages 2-3 to yesterday. After page 1
     * the today list is reported and after page 3 the yesterday list. Any other index makes the
     * handler request index + 1 with command 89, so a request for page 0 leads through page 1, and
     * one for page 2 through page 3.
     */
    public final void handleStepsCategory(byte[] data) {
        CategoryBuffer buffer = this.stepsCategoryBuffer;
        ListInfo info = null;
        if (!DebugLogger.isEmpty(data)) {
            byte index = data[0];
            ArrayList yesterday = buffer.yesterdayValues;
            ArrayList today = buffer.todayValues;
            if (index == 0) {
                today.clear();
            } else if (2 == index) {
                yesterday.clear();
            }
            ArrayList values = new ArrayList<>();
            // Each value takes two bytes after the index byte, so a 97-byte page yields 48 values.
            for (int i = 1; i < data.length; i += 2) {
                values.add(Integer.valueOf(DebugLogger.combineBytes(data[i + 1], data[i])));
            }
            if (index <= 1) {
                today.addAll(values);
            } else if (index <= 3) {
                yesterday.addAll(values);
            }
            if (1 == index) {
                // Slots at or after the current half-hour are zeroed before the report. At 09:45
                // current is (9 × 60 + 45) / 30 = 19, so slots 0-18 keep their values and slot 19
                // onward read 0.
                Calendar calendar = Calendar.getInstance();
                int current = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 30;
                DebugLogger.info("filterTodayStepsCategory index: " + current);
                ArrayList filtered = new ArrayList<>();
                for (int i = 0; i < today.size(); i++) {
                    filtered.add(i < current ? (Integer) today.get(i) : Integer.valueOf(0));
                }
                info = new ListInfo(4);
                info.value = 1;
                info.list = filtered;
            } else if (3 == index) {
                info = new ListInfo(4);
                info.value = 2;
                info.list = yesterday;
            } else {
                byte[] command = CommandParserBase.buildRequest((byte) 89, (byte) (index + 1));
                PacketQueue.send(0, false, command);
            }
        }
        if (info != null) {
            SessionAction listener = stepsListener;
            if (listener != null) {
                WatchSession session = listener.session;
                session.report("stepsCategorySeries", "hari=" + CommandSender.shortHistoryDayName(info.value) + " "
                        + WatchSession.formatSeries(0L, 30, info.list));
            }
        }
    }

    /**
     * An empty reply builds nothing and reports nothing. A first byte of -1 is a marker that is
     * skipped and leaves display false; any other first byte sets display and is itself counted as
     * a function code. Only positive bytes are kept: [5, 0, 7] gives display=true with [5, 7],
     * while [-1, 5, 0, 7] gives display=false with [5, 7].
     */
    public final void handleSupportFunctions(byte[] data) {
        boolean empty = DebugLogger.isEmpty(data);
        FeatureSupport support;
        if (empty) {
            support = null;
        } else {
            support = new FeatureSupport(1);
            byte first = data[0];
            int start = 1;
            if (first != -1) {
                support.display = true;
                start = 0;
            }
            ArrayList functions = new ArrayList<>();
            int length = data.length;
            for (; start < length; start++) {
                byte value = data[start];
                if (value > 0) {
                    functions.add(Integer.valueOf(value));
                }
            }
            support.functions = functions;
        }
        CallbackRegisterTask listener = supportFunctionListener;
        if (listener != null && support != null) {
            WatchSession session = listener.session;
            ArrayList functions = (ArrayList) support.functions;
            session.report("queryDeviceSupportFunction",
                    new StringBuilder("display=").append(support.display).append(" count=")
                    .append(functions != null ? functions.size() : 0).append(" list=").append(functions).toString());
        }
    }

    /**
     * The type byte picks the reply: 1 is the measuring interval, 2 a count or one history record
     * for a day, and 3 a live measurement parsed by DataParser.parseHrv. Nothing is done while
     * hrvListener is null.
     */
    public final void handleHrvPayload(byte[] data) {
        if (hrvListener != null && !DebugLogger.isEmpty(data)) {
            byte type = data[0];
            if (type != 1) {
                if (type != 2) {
                    if (type == 3) {
                        MultiRecord hrv = DataParser.parseHrv(data);
                        if (hrv != null) {
                            WatchSession session = hrvListener.session;
                            session.report("startMeasureHrv", WatchSession.formatHrv(session, hrv));
                        }
                    }
                } else {
                    byte day = data[1];
                    // Bytes 2-3 form the count. A reply of four bytes or less carries only that
                    // count. A longer one carries a record from byte 4, and the same number is
                    // then reported as that record's index.
                    int count = DebugLogger.combineBytes(data[3], data[2]);
                    CommandSender.logValue("hrv count: ", count);
                    if (4 >= data.length) {
                        hrvListener.session.report("queryHrvMeasureCount", "day=" + day + " count=" + count);
                        return;
                    }
                    int bodyLength = data.length - 4;
                    byte[] body = new byte[bodyLength];
                    System.arraycopy(data, 4, body, 0, bodyLength);
                    MultiRecord hrv = DataParser.parseHrv(body);
                    if (hrv != null) {
                        WatchSession session = hrvListener.session;
                        session.report("queryHrv", "day=" + day + " index=" + count + " "
                                + WatchSession.formatHrv(session, hrv));
                    }
                }
            } else {
                byte interval = data[1];
                hrvListener.session.report("queryHrvMeasureInterval", "interval=" + interval);
                // The interval the watch answers (0: off) ends the wait of the setting that asked for it.
                hrvListener.session.cancelTimeout("enableHrvMeasure");
                hrvListener.session.cancelTimeout("disableHrvMeasure");
            }
        }
    }

    /**
     * Decodes a bitmap of supported language ids that follows the type byte. Each 4-byte word is
     * read with its first byte most significant, turned into a binary string and reversed, so that
     * character k is bit k. A set bit k in word w gives id w × 32 + k: word bytes 00 00 00 05 give
     * the string "101", so word 0 yields ids 0 and 2, and word 1 would yield 32 and 34. Bytes past
     * the last whole word are ignored, and an empty reply reports type -1 and supported=null.
     */
    public final void handleSupportLanguages(byte[] data) {
        byte type = DebugLogger.isEmpty(data) ? -1 : data[0];
        int[] languages;
        if (DebugLogger.isEmpty(data)) {
            languages = null;
        } else {
            byte[] word = new byte[4];
            int wordCount = (data.length - 1) / 4;
            ArrayList supported = new ArrayList<>();
            for (int w = 0; w < wordCount; w++) {
                System.arraycopy(data, 4 * w + 1, word, 0, 4);
                String bits = Integer.toBinaryString(((word[0] & 0xff) << 24) + ((word[1] & 0xff) << 16)
                        + ((word[2] & 0xff) << 8) + (word[3] & 0xff));
                String reversed = new StringBuffer(bits).reverse().toString();
                DebugLogger.debug("parseSupportLanguageArray: " + reversed);
                int next;
                for (int bit = 0; bit < reversed.length(); bit = next) {
                    next = bit + 1;
                    if (Integer.parseInt(reversed.substring(bit, next)) > 0) {
                        supported.add(Integer.valueOf(w * 32 + bit));
                    }
                }
            }
            languages = new int[supported.size()];
            for (int i = 0; i < supported.size(); i++) {
                languages[i] = (Integer) supported.get(i);
            }
        }
        CallbackRegisterTask listener = languageListener;
        if (listener != null) {
            listener.session.report("queryDeviceLanguage", "type=" + type + " supported=" + Arrays.toString(languages));
        }
    }

    /**
     * The first two bytes form the displayed face id, and each further byte is an unsigned
     * supported id. Replies under two bytes are not reported.
     */
    public final void handleSupportWatchFace(byte[] data) {
        ListInfo info;
        if (data.length < 2) {
            info = null;
        } else {
            int displayId = DebugLogger.combineBytes(data[0], data[1]);
            DebugLogger.debug("watch face index: " + displayId);
            ArrayList supported = new ArrayList<>();
            for (int i = 2; i < data.length; i++) {
                supported.add(Integer.valueOf(data[i] & 0xff));
            }
            info = new ListInfo(5);
            info.value = displayId;
            info.list = supported;
        }
        ResultReporter listener = watchFaceListener;
        if (listener != null && info != null) {
            listener.session.report("querySupportWatchFace", "displayId=" + info.value + " supportList=" + info.list);
        }
    }

    public final void handleBatterySaving(byte[] data) {
        if (batterySavingListener != null && !DebugLogger.isEmpty(data)) {
            boolean enabled = data[0] == 1;
            batterySavingListener.session.report("queryBatterySaving", String.valueOf(enabled));
        }
    }

    /**
     * Decodes the watch-face layout and stores it on the session as watchFaceLayout, where
     * handleJieliPhotoWatchFace later takes its thumbnail size from. It is stored only when
     * watchFaceLayoutListener is set. Bytes 0-4 are the time position, top and bottom content and
     * a two-byte text colour. Bytes 5-36 become backgroundPictureMd5, and the size fields start at
     * byte 37.
     */
    public final void handleWatchFaceLayout(byte[] data) {
        WatchFaceLayoutInfo layout;
        if (DebugLogger.isEmpty(data)) {
            layout = null;
        } else {
            layout = new WatchFaceLayoutInfo();
            int compression = 0;
            layout.timePosition = data[0];
            layout.timeTopContent = data[1];
            layout.timeBottomContent = data[2];
            layout.textColor = DebugLogger.combineBytes(data[3], data[4]);
            byte[] keyBytes = new byte[32];
            System.arraycopy(data, 5, keyBytes, 0, 32);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                builder.append("0123456789abcdef".charAt(keyBytes[i] & 0x0f));
            }
            layout.backgroundPictureMd5 = builder.toString();
            // The number of bytes after byte 36 picks the size format. With 4, the value from
            // bytes 37-38 becomes both width and height and the one from 39-40 the square
            // thumbnail, with compression 1. With 9, heights, widths and a compression code are
            // given separately. Any other count falls back to 240 × 240 with compression 9.
            int extraLength = data.length - 37;
            if (4 == extraLength) {
                int height = DebugLogger.combineBytes(data[37], data[38]);
                int thumbHeight = DebugLogger.combineBytes(data[39], data[40]);
                layout.width = height;
                layout.height = height;
                layout.thumWidth = thumbHeight;
                layout.thumHeight = thumbHeight;
                layout.compressionType = 1;
            } else if (9 == extraLength) {
                int height = DebugLogger.combineBytes(data[37], data[38]);
                int thumbHeight = DebugLogger.combineBytes(data[39], data[40]);
                int width = DebugLogger.combineBytes(data[41], data[42]);
                int thumbWidth = DebugLogger.combineBytes(data[43], data[44]);
                int code = data[45] & 0xff;
                // Compression codes 0-5 map to 1-6, 254 to 8 and 255 to 9; any other code leaves
                // 0.
                switch (code) {
                    case 254:
                        compression = 8;
                        break;
                    case 255:
                        compression = 9;
                        break;
                    case 0:
                        compression = 1;
                        break;
                    case 1:
                        compression = 2;
                        break;
                    case 2:
                        compression = 3;
                        break;
                    case 3:
                        compression = 4;
                        break;
                    case 4:
                        compression = 5;
                        break;
                    case 5:
                        compression = 6;
                        break;
                    default:
                        break;
                }
                layout.width = width;
                layout.height = height;
                layout.thumWidth = thumbWidth;
                layout.thumHeight = thumbHeight;
                layout.compressionType = compression;
            } else {
                layout.width = 240;
                layout.height = 240;
                layout.compressionType = 9;
            }
        }
        CallbackRegisterTask listener = watchFaceLayoutListener;
        if (listener != null && layout != null) {
            WatchSession session = listener.session;
            session.watchFaceLayout = layout;
            session.report("queryWatchFaceLayout",
                    "timePosition=" + layout.timePosition + " top=" + layout.timeTopContent + " bottom=" + layout.timeBottomContent
                    + " textColor=" + layout.textColor + " size=" + layout.height + "" + layout.width
                    + " thumb=" + layout.thumHeight + "" + layout.thumWidth + " compression="
                    + CommandSender.typeName(layout.compressionType) + "" + layout.backgroundPictureMd5);
        }
    }

    /**
     * Type 0 is a single measurement reported as a float, type 1 the measuring state and type 4
     * one half of the timed temperature series; other types are ignored. Every handled type needs
     * temperatureListener.
     */
    public final void handleTemperature(byte[] data) {
        int dayOffset = 0;
        if (!DebugLogger.isEmpty(data)) {
            byte type = data[0];
            int length = data.length;
            int payloadLength = length - 1;
            byte[] payload = new byte[payloadLength];
            System.arraycopy(data, 1, payload, 0, payloadLength);
            TemperatureBuffer buffer = this.temperatureBuffer;
            if (type != 0) {
                if (type != 1) {
                    if (type != 3 && type == 4 && this.temperatureListener != null) {
                        byte index = payload[0];
                        int parity = index % 2;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        // the last packet of a half day arrives with matching parity
                        boolean end = 12 <= calendar.get(Calendar.HOUR_OF_DAY) ? parity == 1 : parity == 0;
                        DebugLogger.info("parseTempTimingMeasureResult index: " + index);
                        DebugLogger.info("parseTempTimingMeasureResult end: " + end);
                        // A packet that is not the last of its half day fills the array from slot
                        // 24, and the closing packet fills it from slot 0. The body after the
                        // index byte is read as 2-byte values: a 50-byte reply leaves a 48-byte
                        // body and 24 values, and any slot at or beyond the array length is
                        // skipped.
                        int base = !end ? 24 : 0;
                        int bodyLength = length - 2;
                        byte[] body = new byte[bodyLength];
                        System.arraycopy(payload, 1, body, 0, bodyLength);
                        int offset = 0;
                        float[] values;
                        while (true) {
                            values = (float[]) buffer.timingValues;
                            if (offset >= length - 3) {
                                break;
                            }
                            byte[] pair = new byte[2];
                            System.arraycopy(body, offset, pair, 0, 2);
                            int slot = offset / 2 + base;
                            if (slot < values.length) {
                                values[slot] = TemperatureBuffer.parseValue(pair);
                            }
                            offset += 2;
                        }
                        // Before the half day's closing packet, the handler asks for the next one
                        // with command 59 and reports nothing. buffer.timingValues keeps the
                        // values between calls, so both halves end up in one report.
                        if (!end) {
                            byte[] command = DebugLogger.buildPacket(59, new byte[]{});
                            PacketQueue.send(0, false, command);
                            values = null;
                        }
                        if (values != null) {
                            ArrayList list = new ArrayList<>();
                            List series = list;
                            for (float value : values) {
                                list.add(Float.valueOf(value));
                            }
                            // An index byte of 0 or 1 means today: the series is resampled with
                            // step 30 and timed from dayStart(0). Higher indices are reported as
                            // they are, from dayStart(-1).
                            int dayType = payload[0] <= 1 ? 1 : 2;
                            if (1 == dayType) {
                                series = TemperatureBuffer.resample(30, list);
                            } else {
                                dayOffset = -1;
                            }
                            long start = CommandParserBase.dayStart(dayOffset);
                            WatchSession session = this.temperatureListener.session;
                            session.report("temperatureSeries", WatchSession.formatSeries(start, 30, series));
                            // The timing query waits under its own name for this series.
                            session.cancelTimeout("queryTimingMeasureTemp");
                        }
                    }
                } else if (this.temperatureListener != null && !DebugLogger.isEmpty(payload)) {
                    boolean measuring = payload[0] == 1;
                    this.temperatureListener.session.report("_tempMeasureState", String.valueOf(measuring));
                }
            } else if (this.temperatureListener != null) {
                float value = TemperatureBuffer.parseValue(payload);
                this.temperatureListener.session.report("startMeasureTemp", String.valueOf(value));
            }
        }
    }

    /**
     * Same paging as handleStepsCategory, using command 92, but each value is a 4-byte word
     * divided by 10000, so a raw 123456 gives 12.
     */
    public final void handleCalories(byte[] data) {
        CategoryBuffer buffer = caloriesBuffer;
        ListInfo info = null;
        if (!DebugLogger.isEmpty(data)) {
            byte index = data[0];
            ArrayList yesterday = buffer.yesterdayValues;
            ArrayList today = buffer.todayValues;
            if (index == 0) {
                today.clear();
            } else if (2 == index) {
                yesterday.clear();
            }
            ArrayList values = new ArrayList<>();
            byte[] word = new byte[4];
            for (int i = 1; i < data.length; i += 4) {
                System.arraycopy(data, i, word, 0, 4);
                values.add(Integer.valueOf((int) (DebugLogger.readUInt32(word) / 10000L)));
            }
            if (index <= 1) {
                today.addAll(values);
            } else if (index <= 3) {
                yesterday.addAll(values);
            }
            if (1 == index) {
                Calendar calendar = Calendar.getInstance();
                int current = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 30;
                DebugLogger.info("filterTodayCaloriesCategory index: " + current);
                ArrayList filtered = new ArrayList<>();
                for (int i = 0; i < today.size(); i++) {
                    filtered.add(i < current ? (Integer) today.get(i) : Integer.valueOf(0));
                }
                info = new ListInfo(1);
                info.value = 1;
                info.list = filtered;
            } else if (3 == index) {
                info = new ListInfo(1);
                info.value = 2;
                info.list = yesterday;
            } else {
                byte[] command = CommandParserBase.buildRequest((byte) 92, (byte) (index + 1));
                PacketQueue.send(0, false, command);
            }
        }
        if (info != null) {
            SessionAction listener = caloriesListener;
            if (listener != null) {
                WatchSession session = listener.session;
                session.report("caloriesCategorySeries", "hari=" + CommandSender.shortHistoryDayName(info.value) + " "
                        + WatchSession.formatSeries(0L, 30, info.list));
            }
        }
    }

    /**
     * Reports the first byte unsigned, so a byte holding -1 reads as 255.
     */
    public final void handleBloodOxygen(byte[] data) {
        if (this.bloodOxygenListener != null && !DebugLogger.isEmpty(data)) {
            int value = data[0] & 0xff;
            this.bloodOxygenListener.session.report("startMeasureBloodOxygen", String.valueOf(value));
        }
    }

    /**
     * Only replies whose first byte is 1 are handled. Byte 1 is the reported count, and 4-byte
     * entries follow: an index, a one-character type and a two-byte face id. A 10-byte reply
     * therefore holds two entries.
     */
    public final void handleWatchFaceList(byte[] data) {
        if (watchFaceListListener != null && !DebugLogger.isEmpty(data) && data[0] == 1) {
            ListInfo faces;
            if (data.length < 2) {
                // A reply without a count lists no faces.
                faces = new ListInfo(8);
                faces.list = new ArrayList<>();
            } else {
                int count = data[1] & 0xff;
                ArrayList list = new ArrayList<>();
                for (int i = 2; i < data.length; i += 4) {
                    byte index = data[i];
                    byte[] typeBytes = {data[i + 1]};
                    String faceType = new String(typeBytes);
                    int value = DebugLogger.combineBytes(data[i + 2], data[i + 3]);
                    WatchFaceBean bean = new WatchFaceBean();
                    bean.index = index;
                    bean.type = faceType;
                    bean.watchFaceId = value;
                    list.add(bean);
                }
                faces = new ListInfo(8);
                faces.value = count;
                faces.list = list;
            }
            WatchSession session = watchFaceListListener.session;
            StringBuilder builder = new StringBuilder("count=" + faces.value);
            for (WatchFaceBean bean : (ArrayList<WatchFaceBean>) faces.list) {
                builder.append(" [idx=");
                builder.append(bean.index);
                builder.append("");
                builder.append(bean.watchFaceId);
                builder.append(" type=");
                builder.append(bean.type);
                builder.append(']');
            }
            session.report("queryWatchFaceList", builder.toString());
        }
    }

    /**
     * An empty reply is reported as -1.
     */
    public final void handleTimeSystem(byte[] data) {
        byte value = DebugLogger.isEmpty(data) ? -1 : data[0];
        CallbackRegisterTask listener = timeSystemListener;
        if (listener != null) {
            listener.session.report("queryTimeSystem", String.valueOf(value));
        }
    }

    /**
     * Collects blood-oxygen values over eight pages. Pages 0-3 feed today and 4-7 yesterday; index
     * 0 clears today and index 4 clears yesterday. Page 3 closes today: the list is resampled with
     * step 5, written back to the buffer and reported from dayStart(0). Page 7 reports yesterday
     * from dayStart(-1). Any other index requests index + 1 with command 60.
     */
    public final void handleBloodOxygenSeries(byte[] data) {
        if (!DebugLogger.isEmpty(data) && bloodOxygenListener != null) {
            TemperatureBuffer buffer = this.bloodOxygenBuffer;
            HealthMeasureInfo info = null;
            if (!DebugLogger.isEmpty(data)) {
                byte index = data[0];
                ArrayList yesterday = (ArrayList) buffer.yesterdayValues;
                if (index == 0) {
                    ((List) buffer.todayValues).clear();
                } else if (4 == index) {
                    yesterday.clear();
                }
                ArrayList values = TemperatureBuffer.parseValues(data);
                if (index <= 3) {
                    ((List) buffer.todayValues).addAll(values);
                } else if (index <= 7) {
                    yesterday.addAll(values);
                }
                if (3 == index) {
                    long start = CommandParserBase.dayStart(0);
                    List today = TemperatureBuffer.resample(5, (List) buffer.todayValues);
                    buffer.todayValues = today;
                    info = new HealthMeasureInfo(start, 1, today, 5);
                } else if (7 == index) {
                    long start = CommandParserBase.dayStart(-1);
                    info = new HealthMeasureInfo(start, 2, yesterday, 5);
                } else {
                    byte[] command = DebugLogger.buildPacket(60, new byte[]{(byte) (index + 1)});
                    PacketQueue.send(0, false, command);
                }
            }
            if (info != null) {
                WatchSession session = bloodOxygenListener.session;
                session.report("bloodOxygenSeries", WatchSession.formatSeries(info.startTime, info.measureInterval, info.list));
            }
        }
    }

    /**
     * A first byte of 1 reports FAHRENHEIT and any other value CELSIUS; the reply goes out through
     * weatherListener.
     */
    public final void handleTempUnit(byte[] data) {
        if (!DebugLogger.isEmpty(data)) {
            ResultReporter listener = this.weatherListener;
            if (listener != null) {
                listener.session.report("queryTempUnit", data[0] == 1 ? "FAHRENHEIT" : "CELSIUS");
            }
        }
    }

    public final void handleMetricSystem(byte[] data) {
        // An empty reply is reported as -1.
        byte value = DebugLogger.isEmpty(data) ? -1 : data[0];
        CallbackRegisterTask listener = metricSystemListener;
        if (listener != null) {
            listener.session.report("queryMetricSystem", String.valueOf(value));
        }
    }

    /**
     * Collects 20 pages, 0 to 19, into buffer.historyValues: page 0 clears the list and each other
     * page up to 18 requests the next with command 62. Page 19 makes two reports from the same
     * list. The first is today's series, resampled with step 1 from dayStart(0); the second is
     * yesterday's series. A reply without data reports nothing.
     */
    public final void handleBloodOxygenHistory(byte[] data) {
        if (bloodOxygenListener != null) {
            TemperatureBuffer buffer = this.bloodOxygenBuffer;
            HealthMeasureInfo yesterdaySeries = null;
            ArrayList history;
            if (!DebugLogger.isEmpty(data)) {
                byte index = data[0];
                history = (ArrayList) buffer.historyValues;
                if (index == 0) {
                    history.clear();
                }
                history.addAll(TemperatureBuffer.parseValues(data));
                if (19 != index) {
                    byte[] command = DebugLogger.buildPacket(62, new byte[]{(byte) (index + 1)});
                    PacketQueue.send(0, false, command);
                    history = null;
                }
            } else {
                history = null;
            }
            if (history != null) {
                long todayStart = CommandParserBase.dayStart(0);
                List today = TemperatureBuffer.resample(1, history);
                WatchSession session = bloodOxygenListener.session;
                session.report("bloodOxygenSeries", WatchSession.formatSeries(todayStart, 1, today));
                long yesterdayStart = CommandParserBase.dayStart(-1);
                int minutes = CommandParserBase.minutesOfDay();
                // Yesterday's series is a copy whose first minutesOfDay() entries are zeroed: if
                // minutesOfDay() returns 360, indices 0-359 become 0 and later entries keep their
                // values. When the list is not longer than that, the fixed placeholder text is
                // reported instead.
                if (history.size() > minutes) {
                    ArrayList values = new ArrayList<>(history);
                    for (int i = 0; i < minutes; i++) {
                        values.set(i, 0);
                    }
                    yesterdaySeries = new HealthMeasureInfo(yesterdayStart, 2, values, 1);
                }
                WatchSession reportSession = bloodOxygenListener.session;
                String text;
                if (yesterdaySeries == null) {
                    text = "start=0 interval=0 values=[]";
                } else {
                    text = WatchSession.formatSeries(yesterdaySeries.startTime, yesterdaySeries.measureInterval, yesterdaySeries.list);
                }
                reportSession.report("bloodOxygenSeries", text);
            }
        }
    }

    public final void handleBrightness(byte[] data) {
        // Needs two bytes: the current level, then the maximum.
        if (data.length >= 2) {
            CallbackRegisterTask listener = this.brightnessListener;
            if (listener != null) {
                byte current = data[0];
                byte max = data[1];
                listener.session.report("queryBrightness", "current=" + current + " max=" + max);
            }
        }
    }

    /**
     * Collects 20 pages of pairs into bloodPressureBuffer.values, each pair two unsigned bytes
     * (min, then max). Page 0 clears the list, and each page before 19 asks for the next with
     * command 61. After page 19 the list is split at minutesOfDay(). Today's copy nulls every
     * entry from that index on, and yesterday's copy nulls every entry before it.
     */
    public final void handleBloodPressure(byte[] data) {
        if (bloodPressureListener != null) {
            BloodPressureBuffer buffer = this.bloodPressureBuffer;
            BloodPressureSeries yesterdaySeries = null;
            ArrayList values;
            if (!DebugLogger.isEmpty(data)) {
                byte index = data[0];
                values = buffer.values;
                if (index == 0) {
                    values.clear();
                }
                ArrayList pairs = new ArrayList<>();
                if (!DebugLogger.isEmpty(data)) {
                    for (int i = 1; i < data.length; i += 2) {
                        IntRange range = new IntRange();
                        range.min = data[i] & 0xff;
                        range.max = data[i + 1] & 0xff;
                        pairs.add(range);
                    }
                }
                values.addAll(pairs);
                if (19 != index) {
                    byte[] command = DebugLogger.buildPacket(61, new byte[]{(byte) (index + 1)});
                    PacketQueue.send(0, false, command);
                    values = null;
                }
            } else {
                values = null;
            }
            if (values != null) {
                long todayStart = CommandParserBase.dayStart(0);
                int minutes = CommandParserBase.minutesOfDay();
                BloodPressureSeries todaySeries;
                // reportBloodPressureSeries is called for today even when the series is null,
                // which happens when the list has no entries past minutesOfDay(). With 1440
                // entries and minutesOfDay() at 600, today keeps entries 0-599 and yesterday keeps
                // 600-1439.
                if (values.size() <= minutes) {
                    todaySeries = null;
                } else {
                    ArrayList list = new ArrayList<>(values);
                    for (; minutes < values.size(); minutes++) {
                        list.set(minutes, null);
                    }
                    todaySeries = new BloodPressureSeries(todayStart, 1, list);
                }
                bloodPressureListener.reportBloodPressureSeries(todaySeries);
                long yesterdayStart = CommandParserBase.dayStart(-1);
                int elapsed = CommandParserBase.minutesOfDay();
                if (values.size() > elapsed) {
                    ArrayList list = new ArrayList<>(values);
                    for (int i = 0; i < elapsed; i++) {
                        list.set(i, null);
                    }
                    yesterdaySeries = new BloodPressureSeries(yesterdayStart, 2, list);
                }
                bloodPressureListener.reportBloodPressureSeries(yesterdaySeries);
            }
        }
    }

    /**
     * The reply length decides the meaning. One byte is the blood-oxygen measuring interval. Two
     * bytes are a type and an on flag: type 1 is blood pressure, 2 blood oxygen and 3 temperature.
     * Other lengths are ignored.
     */
    public final void handleTimingMeasureState(byte[] data) {
        if (!DebugLogger.isEmpty(data)) {
            if (data.length == 1) {
                ResultReporter listener = this.bloodOxygenListener;
                if (listener != null) {
                    listener.session.report("queryTimingBloodOxygenMeasureState", CommandSender.prefixedBuilder(data[0], "interval=", "").toString());
                }
            } else if (data.length == 2) {
                boolean enabled = data[1] == 1;
                byte type = data[0];
                if (type == 1) {
                    ResultReporter listener = this.bloodPressureListener;
                    if (listener != null) {
                        listener.session.report("queryContinueBloodPressureState", String.valueOf(enabled));
                        // The state the watch answers ends the wait of the setting that asked for it.
                        listener.session.cancelTimeout("enableContinueBloodPressure");
                        listener.session.cancelTimeout("disableContinueBloodPressure");
                    }
                } else if (type == 2) {
                    ResultReporter listener = this.bloodOxygenListener;
                    if (listener != null) {
                        listener.session.report("queryContinueBloodOxygenState", String.valueOf(enabled));
                    }
                } else if (type == 3) {
                    ResultReporter listener = this.temperatureListener;
                    if (listener != null) {
                        listener.session.report("queryContinueTempState", String.valueOf(enabled));
                        listener.session.cancelTimeout("enableTimingMeasureTemp");
                        listener.session.cancelTimeout("disableTimingMeasureTemp");
                    }
                }
            }
        }
    }

    /**
     * Same 20-page scheme as handleBloodOxygenHistory, using command 63, but each value is a
     * 2-byte temperature read by TemperatureBuffer.parseValue and yesterday's blanks are 0.0F. The
     * loop stops before data.length - 1, so a trailing odd byte is never read as half a value: a
     * 42-byte page gives 20 values.
     */
    public final void handleTemperatureHistory(byte[] data) {
        if (this.temperatureListener != null) {
            TemperatureBuffer buffer = this.temperatureBuffer;
            HealthMeasureInfo yesterdaySeries = null;
            ArrayList history;
            if (!DebugLogger.isEmpty(data)) {
                byte index = data[0];
                history = (ArrayList) buffer.historyValues;
                if (index == 0) {
                    history.clear();
                }
                ArrayList values = new ArrayList<>();
                for (int i = 1; i < data.length - 1; i += 2) {
                    byte[] pair = new byte[2];
                    System.arraycopy(data, i, pair, 0, 2);
                    values.add(Float.valueOf(TemperatureBuffer.parseValue(pair)));
                }
                history.addAll(values);
                if (19 != index) {
                    byte[] command = DebugLogger.buildPacket(63, new byte[]{(byte) (index + 1)});
                    PacketQueue.send(0, false, command);
                    history = null;
                }
            } else {
                history = null;
            }
            if (history != null) {
                long todayStart = CommandParserBase.dayStart(0);
                List today = TemperatureBuffer.resample(1, history);
                WatchSession session = this.temperatureListener.session;
                session.report("temperatureSeries", WatchSession.formatSeries(todayStart, 1, today));
                long yesterdayStart = CommandParserBase.dayStart(-1);
                int minutes = CommandParserBase.minutesOfDay();
                if (history.size() > minutes) {
                    ArrayList values = new ArrayList<>(history);
                    for (int i = 0; i < minutes; i++) {
                        values.set(i, 0.0F);
                    }
                    yesterdaySeries = new HealthMeasureInfo();
                    yesterdaySeries.day = 2;
                    yesterdaySeries.startTime = yesterdayStart;
                    yesterdaySeries.list = values;
                    yesterdaySeries.measureInterval = 1;
                }
                WatchSession reportSession = this.temperatureListener.session;
                String text;
                if (yesterdaySeries == null) {
                    text = "start=0 interval=0 values=[]";
                } else {
                    text = WatchSession.formatSeries(yesterdaySeries.startTime, yesterdaySeries.measureInterval, yesterdaySeries.list);
                }
                reportSession.report("temperatureSeries", text);
            }
        }
    }

    /**
     * Handles only replies whose first byte is 1 and that carry a level byte after it. Level 2 is
     * reported as MEDIUM and 3 as STRONG; any level outside 1-3 maps to 0 and is reported as null.
     */
    public final void handleVibrationStrength(byte[] data) {
        if (!DebugLogger.isEmpty(data)) {
            int length = data.length;
            int strength = 2;
            if (length >= 2 && data[0] == 1) {
                CallbackRegisterTask listener = this.vibrationListener;
                if (listener != null) {
                    byte level = data[1];
                    if (level != 1) {
                        if (level != 2) {
                            strength = 3;
                            if (level != 3) {
                                strength = 0;
                            }
                        }
                    } else {
                        strength = 1;
                    }
                    listener.session.report("queryVibrationStrength",
                            strength != 1 ? strength != 2 ? strength != 3 ? "null" : "STRONG" : "MEDIUM" : "");
                }
            }
        }
    }

    /**
     * Handles day-history replies. Byte 0 is the kind, byte 1 the day as converted by
     * CommandSender.toDayType, and the body starts at byte 2. Kind 0 holds activity totals, 1 a
     * sleep timeline and 2 a paged heart-rate series; each needs its own listener.
     */
    public final void handleDayHistory(byte[] data) {
        if (!DebugLogger.isEmpty(data)) {
            byte type = data[0];
            int dayType = CommandSender.toDayType(data[1]);
            int bodyLength = data.length - 2;
            byte[] body = new byte[bodyLength];
            System.arraycopy(data, 2, body, 0, bodyLength);
            HeartRateInfo series = null;
            StepOrPeriodTimeInfo activity = null;
            if (type != 0) {
                if (type != 1) {
                    if (type == 2 && heartRateListener != null) {
                        TransferHelper cache = this.heartRateCache;
                        collect: {
                            if (!DebugLogger.isEmpty(body)) {
                                byte index = body[0];
                                DebugLogger.info("index: " + index);
                                ArrayList values = TransferHelper.parseValues(body);
                                values.remove(0);
                                // Pages are stored under dayOffset × 10 + index, so the days never
                                // share keys; if dayOffset gives 1, pages 0-3 land at keys 10-13.
                                // On page 3 the keys from offset × 10 to offset × 10 + 3 are
                                // removed in order and merged. A missing page leaves the collect
                                // block without building a series.
                                int key = CommandSender.dayOffset(dayType) * 10 + index;
                                HashMap segments = (HashMap) cache.quaternary;
                                segments.put(key, values);
                                DebugLogger.info("parseTimingHreatRate: " + (3 == index));
                                byte offset = CommandSender.dayOffset(dayType);
                                if (3 == index) {
                                    long start = CommandParserBase.dayStart(-offset);
                                    int startIndex = offset * 10;
                                    int endIndex = 3 + startIndex;
                                    DebugLogger.info("startIndex: " + startIndex + ", endIndex; " + endIndex);
                                    ArrayList merged = new ArrayList<>();
                                    for (; startIndex <= endIndex; startIndex++) {
                                        List part = (List) segments.remove(Integer.valueOf(startIndex));
                                        if (part == null) {
                                            break collect;
                                        }
                                        merged.addAll(part);
                                    }
                                    // Only today's merged list goes through clearAfterNow with
                                    // step 5 before it is reported.
                                    if (dayType == 1) {
                                        TransferHelper.clearAfterNow(5, merged);
                                    }
                                    series = new HeartRateInfo(start, merged, 5, true, dayType);
                                } else {
                                    // Until page 3 each page asks for the next with command -74,
                                    // using the body [2, dayOffset, index + 1].
                                    byte[] command = DebugLogger.buildPacket(-74, new byte[]{2, offset, (byte) (index + 1)});
                                    PacketQueue.send(0, false, command);
                                }
                            }
                        }
                        if (series != null) {
                            WatchSession session = heartRateListener.session;
                            session.report("heartRateSeries", "sumber=24jam " + WatchSession.formatHeartRate(session, series));
                        }
                    }
                } else if (sleepListener != null) {
                    SleepInfo sleep = new SleepInfo();
                    // Each 2-byte word packs a state in bits 0-3, an hour in bits 4-9 and a minute
                    // in bits 10-15: a word of 31075 is minute 30, hour 22, state 3. Each new time
                    // closes a segment that began at the previous time with the previous state, so
                    // the last state only opens a segment. Elapsed time wraps past midnight: from
                    // 23:40 to 00:10 the hour becomes 24 and elapsed is 30. A word in the same
                    // hour with an earlier minute is skipped. A body of odd length still reports
                    // an empty SleepInfo.
                    if (bodyLength % 2 == 0) {
                        byte[] pair = new byte[2];
                        int prevHour = 0;
                        int prevMinute = 0;
                        int prevState = -1;
                        int offset = 0;
                        while (offset < bodyLength) {
                            System.arraycopy(body, offset, pair, 0, 2);
                            int word = DebugLogger.combineBytes(pair[1], pair[0]);
                            int hour = (word & 0x3f0) >> 4;
                            int minute = (0xfc00 & word) >> 10;
                            int elapsed = ((prevHour > hour ? hour + 24 : hour) - prevHour) * 60 + minute - prevMinute;
                            if (elapsed < 0) {
                                hour = prevHour;
                            } else {
                                if (prevState >= 0) {
                                    DataParser.addSleepSegment(sleep, prevState, prevHour, prevMinute, hour, minute, elapsed);
                                }
                                prevState = word & 0xf;
                                DebugLogger.debug("state: " + prevState + " time: " + elapsed);
                                prevMinute = minute;
                            }
                            offset += 2;
                            prevHour = hour;
                        }
                        // Only restful, light and REM time count toward totalTime.
                        sleep.totalTime = sleep.restfulTime + sleep.lightTime + sleep.remTime;
                    }
                    reportSleepHistory(sleep, dayType);
                }
            } else {
                ResultReporter listener = activityListener;
                if (listener != null) {
                    // A non-empty body made of whole 4-byte words holds steps, calories scaled by
                    // 10000 and distance scaled by 100. A fourth word is read when the body is
                    // longer than 12 bytes. Raw 8000, 2500000 and 560000 report as 8000 steps, 250
                    // and 5600. For any other body, reportHistoryStep receives null.
                    if (!DebugLogger.isEmpty(body) && bodyLength % 4 == 0) {
                        byte[] word = new byte[4];
                        System.arraycopy(body, 0, word, 0, 4);
                        int steps = DebugLogger.readInt32(word);
                        System.arraycopy(body, 4, word, 0, 4);
                        int calories = DebugLogger.readInt32(word) / 10000;
                        System.arraycopy(body, 8, word, 0, 4);
                        int distance = DebugLogger.readInt32(word) / 100;
                        activity = new StepOrPeriodTimeInfo(steps, distance, calories);
                        if (12 < bodyLength) {
                            System.arraycopy(body, 12, word, 0, 4);
                            activity.fourth = DebugLogger.readInt32(word);
                        }
                    }
                    listener.reportHistoryStep(dayType, activity);
                }
            }
        }
    }

    /**
     * Rebuilds one packet from chunks and returns true once it is whole. While packetComplete is
     * true, the chunk must start a packet: its first two bytes are checked against the header
     * bytes. Its length byte, extended by the low bit of the flag byte when the flag differs from
     * DebugLogger.FLAG, sizes a fresh packetBuffer. The first chunk is copied along with its
     * header, so packetLength counts the whole packet. A start chunk with a wrong header returns
     * false and changes nothing.
     */
    public final boolean appendPacket(byte[] data) {
        if (packetComplete) {
            if (data[0] != DebugLogger.HEADER_FIRST || data[1] != DebugLogger.HEADER_SECOND) {
                DebugLogger.info("cmd format error!");
                return false;
            }
            byte flag = data[2];
            int length = data[3] & 0xff;
            if (flag != DebugLogger.FLAG) {
                length = DebugLogger.combineBytes((byte) (flag & 1), (byte) length);
            }
            packetLength = length;
            packetBuffer = new byte[length];
            packetComplete = false;
            this.packetReceived = 0;
        }
        // Chunks are copied back to back at packetReceived. A chunk longer than the bytes still
        // missing is dropped and the packet stays incomplete. When packetReceived reaches
        // packetLength the packet is complete, and the next call starts a new one.
        int remaining = packetLength - this.packetReceived;
        DebugLogger.debug("notReceiveLength: " + remaining);
        if (remaining > 0 && data.length <= remaining) {
            System.arraycopy(data, 0, packetBuffer, this.packetReceived, data.length);
            if ((this.packetReceived += data.length) >= packetLength) {
                packetComplete = true;
            }
        }
        DebugLogger.debug("packetEnded: " + packetComplete);
        return packetComplete;
    }

    /**
     * Routes extended events by byte 0: 0 world clock, 1 Muslim prayer features, 2 AI chat, 4
     * water intake, 8 SOS state, 22 signature character codes and 24 performance insights. Other
     * types are ignored.
     */
    public final void handleDeviceEvent(byte[] data) {
        if (DebugLogger.isEmpty(data)) {
            return;
        }
        byte type = data[0];
        if (type == 0) {
            ResultReporter listener = worldClockListener;
            if (listener != null && data.length >= 3) {
                byte command = data[1];
                WatchSession session = listener.session;
                if (command != 0) {
                    if (command == 1) {
                        WorldClockInfo clock;
                        // A clock record needs 19 bytes. The id is at byte 2 and the time zone at
                        // 3-6. Longitude and latitude at 7-14 are signed millionths, so 12345678
                        // becomes 12.345678. The jet lag is at 15-18, and the remaining bytes are
                        // the city name in the platform default charset.
                        if (data.length < 19) {
                            clock = null;
                        } else {
                            clock = new WorldClockInfo();
                            clock.clockId = data[2];
                            byte[] word = new byte[4];
                            System.arraycopy(data, 3, word, 0, 4);
                            clock.timeZone = (int) DebugLogger.readUInt32(word);
                            System.arraycopy(data, 7, word, 0, 4);
                            clock.longitude = DebugLogger.readInt32(word) / 1E06;
                            System.arraycopy(data, 11, word, 0, 4);
                            clock.latitude = DebugLogger.readInt32(word) / 1E06;
                            System.arraycopy(data, 15, word, 0, 4);
                            clock.jetLag = (int) DebugLogger.readUInt32(word);
                            int nameLength = data.length - 19;
                            byte[] name = new byte[nameLength];
                            System.arraycopy(data, 19, name, 0, nameLength);
                            clock.city = new String(name);
                        }
                        session.report("queryWorldClock", clock != null ? String.valueOf(clock) : "null");
                    }
                } else {
                    // Byte 2 is the maximum number of clocks, and clock ids are read as signed
                    // bytes from byte 4 on.
                    ListInfo support;
                    if (data.length < 3) {
                        support = null;
                    } else {
                        byte max = data[2];
                        ArrayList ids = new ArrayList<>();
                        if (4 < data.length) {
                            for (int i = 4; i < data.length; i++) {
                                ids.add(Integer.valueOf(data[i]));
                            }
                        }
                        support = new ListInfo(6);
                        support.value = max;
                        support.list = ids;
                    }
                    session.report("querySupportWorldClock", support != null ? String.valueOf(support) : "null");
                }
            }
            return;
        }
        // Muslim, AI and water events each need byte 1, their sub-command, so replies shorter than
        // two bytes are dropped.
        if (type == 1) {
            if (data.length >= 2) {
                handleMuslimEvent(data);
            }
            return;
        }
        if (type == 2) {
            if (data.length >= 2) {
                handleAiEvent(data);
            }
            return;
        }
        if (type == 4) {
            if (data.length >= 2) {
                handleWaterIntake(data);
            }
            return;
        }
        if (type == 8) {
            // SOS state needs three bytes; a positive byte 2 reports active.
            if (this.sosStateListener != null && !DebugLogger.isEmpty(data) && data.length >= 3) {
                boolean active = data[2] > 0;
                this.sosStateListener.session.report("querySosState", String.valueOf(active));
            }
            return;
        }
        // Keeps SignatureStore.instance.codes and Signatures.set in step with the watch. Command 0
        // clears the stored codes and asks for the list with command -69 through
        // PacketQueue.send(8, true, ...). Command 1 is one page of that list, and page index 0
        // clears the store again before adding.
        if (type == 22) {
            if (data.length >= 3) {
                byte command = data[1];
                if (command == 0) {
                    SignatureStore.instance.codes.clear();
                    byte[] request = DebugLogger.buildPacket(-69, new byte[]{});
                    PacketQueue.send(8, true, request);
                    return;
                }
                if (command == 1 && data.length >= 5) {
                    byte index = data[2];
                    if (index == 0) {
                        SignatureStore.instance.codes.clear();
                    }
                    ArrayList codes = new ArrayList<>();
                    // Codes are 4-byte words with the first byte least significant: bytes 2C 4E 00
                    // 00 give 0x4E2C. Each code is also removed from Signatures.set.characters as
                    // a char, which keeps only its low 16 bits. A nonzero byte 3 makes the handler
                    // request again with -69; a zero byte 3 ends the exchange.
                    for (int offset = 4; offset < data.length; offset += 4) {
                        byte[] word = new byte[4];
                        System.arraycopy(data, offset, word, 0, 4);
                        int code = 0;
                        int shift = 3;
                        for (int j = 3; j >= 0; j--) {
                            byte part = word[j];
                            if (part != 0) {
                                code += (part & 0xff) << shift * 8;
                            }
                            shift--;
                        }
                        DebugLogger.info("code: " + Integer.toHexString(code));
                        codes.add(Integer.valueOf(code));
                    }
                    SignatureStore.instance.codes.addAll(codes);
                    SignatureSet set = Signatures.set;
                    Iterator iterator = codes.iterator();
                    HashSet characters;
                    while (true) {
                        boolean hasNext = iterator.hasNext();
                        characters = set.characters;
                        if (!hasNext) {
                            break;
                        }
                        characters.remove((char) ((Integer) iterator.next()).intValue());
                    }
                    DebugLogger.info("initSignatureSet end: " + characters.size());
                    if (data[3] == 0) {
                        return;
                    }
                    byte[] request = DebugLogger.buildPacket(-69, new byte[]{});
                    PacketQueue.send(8, true, request);
                }
            }
            return;
        }
        // Command 0 holds two floats sent as raw IEEE 754 bits at bytes 2-9, then three unsigned
        // bytes. Command 1 holds three two-byte loads and a signed coefficient. Command 2 holds
        // two 4-byte times, and command 3 three unsigned percentages or coefficients. Every value
        // goes into the shared DataParser.performanceInsights, replacing the previous one.
        if (type == 24 && !DebugLogger.isEmpty(data) && !DebugLogger.isEmpty(data) && data.length >= 2) {
            byte[] word = new byte[4];
            byte command = data[1];
            PerformanceInsightsInfo insights = DataParser.performanceInsights;
            if (command == 0) {
                System.arraycopy(data, 2, word, 0, 4);
                insights.maxOxygenIntake = Float.intBitsToFloat(DebugLogger.readInt32(word));
                System.arraycopy(data, 6, word, 0, 4);
                insights.lactateSpeed = Float.intBitsToFloat(DebugLogger.readInt32(word));
                insights.lactateHeartRate = data[10] & 0xff;
                insights.age = data[11] & 0xff;
                insights.ageEvaluationCoefficient = data[12] & 0xff;
            } else if (command == 1) {
                insights.currentLoad = DebugLogger.combineBytes(data[3], data[2]);
                insights.shortTermLoad = DebugLogger.combineBytes(data[5], data[4]);
                insights.longTermLoad = DebugLogger.combineBytes(data[7], data[6]);
                insights.trainingLoadCoefficient = data[8];
                if (13 <= data.length) {
                    System.arraycopy(data, 9, word, 0, 4);
                    Float.intBitsToFloat(DebugLogger.readInt32(word));
                }
            } else if (command == 2) {
                System.arraycopy(data, 2, word, 0, 4);
                insights.recoveryTime = DebugLogger.readInt32(word);
                System.arraycopy(data, 6, word, 0, 4);
                insights.trainingEndTime = DebugLogger.readInt32(word);
            } else if (command == 3) {
                insights.carbohydrateConsumptionPercentage = data[2] & 0xff;
                insights.fatConsumptionPercentage = data[3] & 0xff;
                insights.metabolicCoefficient = data[4] & 0xff;
            }
        }
    }

    /**
     * Byte 1 picks the water-intake command, and byte 2 is in most cases a success flag that must
     * be 1. Commands 0 and 1 report the goal and today's intake. Commands 2 and 3 build an entry
     * that leaves the switch for the shared _waterIntakeChange report. Command 4 reports a
     * deletion, 5 the history or a history request, and 6 the reminder period. Short or
     * unsuccessful replies report nothing.
     */
    private void handleWaterIntake(byte[] data) {
        ResultReporter listener = this.waterIntakeListener;
        if (listener == null) {
            return;
        }
        byte command = data[1];
        WatchSession session = listener.session;
        EntryRecord entry;
        switch (command) {
            case 0: {
                int goal = -1;
                // Goal and intake are two-byte values at bytes 3-4, read only from a reply of at
                // least 5 bytes whose byte 2 is 1; otherwise the -1 start value blocks the report.
                if (data.length >= 5 && data[2] == 1) {
                    goal = DebugLogger.combineBytes(data[4], data[3]);
                }
                if (goal >= 0) {
                    this.waterIntakeListener.session.report("queryDrinkWaterGoals", String.valueOf(goal));
                }
                return;
            }
            case 1: {
                int intake = -1;
                if (data.length >= 5 && data[2] == 1) {
                    intake = DebugLogger.combineBytes(data[4], data[3]);
                }
                if (intake >= 0) {
                    this.waterIntakeListener.session.report("_todayWaterIntake", String.valueOf(intake));
                }
                return;
            }
            case 2:
                if (data.length >= 8 && data[2] == 1) {
                    // Command 2 entries are always type 1 and carry a code, hour, minute and a
                    // two-byte amount in bytes 3-7.
                    entry = new EntryRecord(2);
                    entry.type = 1;
                    entry.code = data[3];
                    entry.hour = data[4];
                    entry.minute = data[5];
                    entry.amount = DebugLogger.combineBytes(data[7], data[6]);
                } else {
                    entry = null;
                }
                if (entry != null) {
                    break;
                }
                return;
            case 3:
                if (data.length >= 9 && data[2] == 1) {
                    entry = new EntryRecord(2);
                    byte kind = data[3];
                    // Kind 0 maps to intake type 2, kind 1 to 1, and any other kind to 0; the
                    // delete command uses the same mapping.
                    int intakeType = kind != 0 ? (kind == 1 ? 1 : 0) : 2;
                    entry.type = intakeType;
                    entry.code = data[4];
                    entry.hour = data[5];
                    entry.minute = data[6];
                    entry.amount = DebugLogger.combineBytes(data[8], data[7]);
                } else {
                    entry = null;
                }
                if (entry != null) {
                    break;
                }
                return;
            case 4:
                if (data.length >= 5 && data[2] == 1) {
                    byte kind = data[3];
                    int intakeType = kind != 0 ? (kind == 1 ? 1 : 0) : 2;
                    byte index = data[4];
                    listener.session.report("_waterIntakeDelete",
                            "type=" + CommandSender.intakeTypeName(intakeType) + "" + index);
                }
                return;
            case 5: {
                if (data.length < 3) {
                    return;
                }
                byte state = data[2];
                if (state == 1) {
                    session.report("_waterIntakeHistoryRequest", "device meminta riwayat asupan air");
                    return;
                }
                ArrayList records;
                // History records of 5 bytes start at byte 4, each typed 1, and only their count
                // reaches the report. A state byte of 1 is a request from the watch and is
                // reported without records.
                if (data.length >= 4 && state == 0) {
                    records = new ArrayList<>();
                    for (int i = 4; i < data.length; i += 5) {
                        EntryRecord record = new EntryRecord(2);
                        record.type = 1;
                        record.code = data[i];
                        record.hour = data[i + 1];
                        record.minute = data[i + 2];
                        record.amount = DebugLogger.combineBytes(data[i + 4], data[i + 3]);
                        records.add(record);
                    }
                } else {
                    records = null;
                }
                if (records != null) {
                    this.waterIntakeListener.session.report("_waterIntakeHistory", "size=" + records.size());
                }
                return;
            }
            case 6: {
                PeriodInfo period;
                // The reminder period needs 8 bytes with byte 2 equal to 1: an enable flag, start
                // hour and minute, a count and an unsigned interval.
                if (data.length >= 8 && data[2] == 1) {
                    boolean enabled = data[3] == 1;
                    byte startHour = data[4];
                    byte startMinute = data[5];
                    byte count = data[6];
                    int interval = data[7] & 0xff;
                    period = new PeriodInfo(2);
                    period.enable = enabled;
                    period.startHour = startHour;
                    period.startMinute = startMinute;
                    period.count = count;
                    period.period = interval;
                } else {
                    period = null;
                }
                if (period != null) {
                    session.report("queryNewDrinkWaterReminderPeriod", String.valueOf(period));
                }
                return;
            }
            default:
                return;
        }
        this.waterIntakeListener.session.report("_waterIntakeChange", String.valueOf(entry));
    }

    /**
     * Byte 1 picks the AI command: 0 carries the provider and feature list, 2 carries chat events,
     * and anything else is ignored. A command 0 reply stores the provider and features on the
     * shared AiSupport.state, where the answer to event -1 later reads them.
     */
    private void handleAiEvent(byte[] data) {
        byte command = data[1];
        if (command != 0) {
            if (command != 2) {
                return;
            }
            ResultReporter listener = aiChatListener;
            if (listener == null) {
                return;
            }
            byte event = data[2];
            // Events 0, 1, 2, 4, 6, 8 and 9 are chat steps reported by name through
            // aiChatListener; 13 lists supported models and 14 reports a model change. Any other
            // event is ignored.
            if (event != -1) {
                WatchSession session = listener.session;
                if (event == 0) {
                    session.report("aiChatEvent", "onCancel");
                    return;
                }
                if (event == 1) {
                    session.report("aiChatEvent", "onActivateRecording");
                    return;
                }
                if (event == 2) {
                    DebugLogger.info("chat msg bytes: " + DebugLogger.toHex(data));
                    int audioLength = data.length - 3;
                    System.arraycopy(data, 3, new byte[audioLength], 0, audioLength);
                    aiChatListener.session.report("aiChatEvent", "onStartRecording len=" + audioLength);
                    return;
                }
                if (event == 4) {
                    // Byte 3 names the recording platform: 1, 2 and 3 map to JIELI, REALTEK and
                    // HISILICON, and any other value to null. A reply without byte 3 counts as 1.
                    int platform;
                    if (3 < data.length) {
                        byte code = data[3];
                        if (code == 1) {
                            platform = 1;
                        } else if (code == 2) {
                            platform = 2;
                        } else if (code == 3) {
                            platform = 3;
                        } else {
                            platform = 0;
                        }
                    } else {
                        platform = 1;
                    }
                    String platformName = "null";
                    if (platform == 1) {
                        platformName = "JIELI";
                    } else if (platform == 2) {
                        platformName = "REALTEK";
                    } else if (platform == 3) {
                        platformName = "HISILICON";
                    }
                    listener.session.report("aiChatEvent", "onStopRecording type=".concat(platformName));
                    return;
                }
                if (event == 6) {
                    session.report("aiChatEvent", "onAskQuestion");
                    return;
                }
                if (event == 8) {
                    session.report("aiChatEvent", "onPlayResponse");
                    return;
                }
                if (event == 9) {
                    session.report("aiChatEvent", "onPauseResponse");
                    return;
                }
                if (event != 13) {
                    if (event == 14 && 3 < data.length) {
                        session.report("aiChatEvent", "onModelChanged model=" + data[3]);
                    }
                } else {
                    AiState state = AiSupport.state;
                    // Byte 3 is the model count, and that many model bytes follow from byte 4. The
                    // report goes to the listener held on AiSupport.state, not to aiChatListener.
                    if (data.length >= 4) {
                        byte count = data[3];
                        byte[] models = new byte[count];
                        System.arraycopy(data, 4, models, 0, count);
                        DebugLogger.info("support ai model: " + DebugLogger.toHex(models));
                        ResultReporter reporter = state.listener;
                        if (reporter != null) {
                            reporter.session.report("querySupportAi", "models=" + Arrays.toString(models));
                        }
                    }
                }
            } else {
                AiState state = AiSupport.state;
                // The answer to event -1 is reported only once per AiState, because answered is
                // set before the report. If no features were stored by a command 0 reply, they are
                // derived from byte 3: 0 leaves none, 3 gives [0, 1], and any other value v gives
                // [v - 1]. enabled needs byte 4 to be greater than 1.
                if (state.listener != null && !state.answered && 3 < data.length) {
                    state.answered = true;
                    byte feature = data[3];
                    CommandSender.logValue("aiCallback: ", feature);
                    boolean enabled = 4 < data.length && 1 < data[4];
                    if (state.features == null) {
                        if (feature == 0) {
                            state.features = null;
                        } else if (3 == feature) {
                            byte[] features = new byte[2];
                            state.features = features;
                            features[0] = 0;
                            features[1] = 1;
                        } else {
                            (state.features = new byte[1])[0] = (byte) (feature - 1);
                        }
                    }
                    ResultReporter reporter = state.listener;
                    byte[] features = state.features;
                    reporter.session.report("querySupportAi", "features=" + Arrays.toString(features) + " enabled=" + enabled);
                }
            }
        } else {
            AiState state = AiSupport.state;
            if (data.length >= 3) {
                state.provider = data[2];
                CommandSender.logValue("", state.provider);
                ResultReporter reporter = state.listener;
                if (reporter != null) {
                    reporter.session.report("querySupportAi", CommandSender.prefixedBuilder(state.provider, "provider=", "").toString());
                }
                // Features are stored only when byte 3, the count, is positive and bytes follow
                // it; they are copied from byte 4. This list then takes the place of the one the
                // event -1 answer would derive.
                if (4 < data.length) {
                    byte count = data[3];
                    if (count > 0) {
                        System.arraycopy(data, 4, state.features = new byte[count], 0, count);
                    }
                }
            }
        }
    }

    /**
     * Byte 1 picks the prayer feature: 0 tasbih settings, 1 a location request, 2 saved names, 3
     * saved prayers, 4 prayer notifications, 5 calculation method and 6 compensation. In cases
     * 2-4, byte 2 separates a state change (0) from an answer listing saved items (2); other
     * states are ignored.
     */
    private void handleMuslimEvent(byte[] data) {
        switch (data[1]) {
            case 0: {
                MuslimTasbihSettingInfo tasbih;
                // Tasbih settings need 10 bytes. Bytes 3-9 are the enable flag, start and end
                // time, interval and repeat mode, and all but the flag are reported unsigned.
                if (data.length < 10) {
                    tasbih = null;
                } else {
                    tasbih = new MuslimTasbihSettingInfo();
                    tasbih.enable = data[3] == 1;
                    tasbih.startHour = data[4];
                    tasbih.startMinutes = data[5];
                    tasbih.endHour = data[6];
                    tasbih.endMinutes = data[7];
                    tasbih.interval = data[8];
                    tasbih.repeatMode = data[9];
                }
                CallbackRegisterTask listener = this.tasbihListener;
                if (listener != null && tasbih != null) {
                    listener.session.report("queryMuslimTasbihSetting",
                            "enable=" + tasbih.enable + " startHour=" + (tasbih.startHour & 0xff) + " startMinute="
                            + (tasbih.startMinutes & 0xff) + " endHour=" + (tasbih.endHour & 0xff) + " endMinute="
                            + (tasbih.endMinutes & 0xff) + " interval=" + (tasbih.interval & 0xff) + " repeatMode="
                            + (tasbih.repeatMode & 0xff));
                }
                return;
            }
            case 1: {
                ResultReporter listener = this.muslimListener;
                if (listener != null) {
                    listener.session.report("muslimUpdateLocationRequest", "device meminta lokasi terbaru");
                }
                return;
            }
            case 2: {
                ResultReporter listener = this.muslimNameListener;
                if (listener == null) {
                    return;
                }
                byte state = data[2];
                WatchSession session = listener.session;
                if (state != 0) {
                    if (state != 2) {
                        return;
                    }
                    ArrayList names;
                    if (data.length < 3) {
                        names = null;
                    } else {
                        names = new ArrayList<>();
                        for (int i = 3; i < data.length; i++) {
                            names.add(Integer.valueOf(data[i]));
                        }
                    }
                    session.report("queryMuslimSavedName", String.valueOf(names));
                    return;
                }
                // For a state change, a byte 3 of 0 reports saved=true and the names start at byte
                // 4; for a saved-list answer they start at byte 3.
                boolean saved = data[3] == 0;
                ArrayList names;
                if (data.length < 4) {
                    names = null;
                } else {
                    names = new ArrayList<>();
                    for (int i = 4; i < data.length; i++) {
                        names.add(Integer.valueOf(data[i]));
                    }
                }
                session.report("muslimNameStateChange", "saved=" + saved + " list=" + names);
                return;
            }
            case 3: {
                ResultReporter listener = this.muslimListener;
                if (listener == null) {
                    return;
                }
                byte state = data[2];
                WatchSession session = listener.session;
                if (state != 0) {
                    if (state != 2) {
                        return;
                    }
                    session.report("queryMuslimSavedPrayers", String.valueOf(DataParser.parsePrayers(3, data)));
                    return;
                }
                session.report("muslimPrayersStateChange",
                        "saved=" + (data[3] == 0) + " list=" + DataParser.parsePrayers(4, data));
                return;
            }
            case 4: {
                ResultReporter listener = this.muslimListener;
                if (listener == null) {
                    return;
                }
                byte state = data[2];
                if (state != 0 && state != 2) {
                    return;
                }
                boolean enabled = data[3] == 1;
                HashMap items;
                if (data.length < 4) {
                    items = null;
                } else {
                    // Bytes from 4 on are flags in prayer order: slot 0 FAJR, 1 SUNRISE, 2 DHUHR,
                    // 3 ASR, 4 MAGHRIB and 5 ISHA, each true when its byte is 1.
                    items = new HashMap<>();
                    for (int i = 4; i < data.length; i++) {
                        byte slot = (byte) (i - 4);
                        items.put(slot != 0
                                ? slot != 1
                                ? slot != 2
                                ? slot != 3 ? slot != 4 ? slot != 5 ? null : PrayerTime.ISHA : PrayerTime.MAGHRIB
                                : PrayerTime.ASR : PrayerTime.DHUHR : PrayerTime.SUNRISE : PrayerTime.FAJR, data[i] == 1);
                    }
                }
                listener.session.report("queryMuslimPrayerNotification", "enable=" + enabled + " items=" + items);
                return;
            }
            case 5: {
                MultiRecord calculation;
                if (data.length >= 4) {
                    calculation = new MultiRecord(4);
                    byte code = data[3];
                    CalculationMethod selected = null;
                    // The method is found by its code, and an unknown code leaves subject null.
                    // Byte 4, when present, maps 0 to 1, 1 to 2 and anything else to 0. Bytes from
                    // 5 on list the supported methods by code, with unknown codes kept as null
                    // entries.
                    for (CalculationMethod method : CalculationMethod.values()) {
                        if (method.code == code) {
                            selected = method;
                            break;
                        }
                    }
                    calculation.subject = selected;
                    if (4 < data.length) {
                        byte juristic = data[4];
                        int mode;
                        if (juristic == 0) {
                            mode = 1;
                        } else if (juristic == 1) {
                            mode = 2;
                        } else {
                            mode = 0;
                        }
                        calculation.level = mode;
                    }
                    if (5 < data.length) {
                        ArrayList options = new ArrayList<>();
                        for (int i = 5; i < data.length; i++) {
                            byte optionCode = data[i];
                            CalculationMethod match = null;
                            for (CalculationMethod method : CalculationMethod.values()) {
                                if (method.code == optionCode) {
                                    match = method;
                                    break;
                                }
                            }
                            options.add(match);
                        }
                        calculation.detail = options;
                    }
                } else {
                    calculation = null;
                }
                ResultReporter listener = this.muslimListener;
                if (listener != null && calculation != null) {
                    StringBuilder builder = new StringBuilder("type=").append(calculation.subject)
                            .append("").append(Formats.juristicName(calculation.level)).append(" supported=");
                    // When the reply lists no supported methods, the report falls back to JAFARI,
                    // KARACHI, MWL, ISNA and MAKKAH.
                    if (calculation.detail == null) {
                        ArrayList options = new ArrayList<>();
                        calculation.detail = options;
                        options.add(CalculationMethod.JAFARI);
                        ((ArrayList) calculation.detail).add(CalculationMethod.KARACHI);
                        ((ArrayList) calculation.detail).add(CalculationMethod.MWL);
                        ((ArrayList) calculation.detail).add(CalculationMethod.ISNA);
                        ((ArrayList) calculation.detail).add(CalculationMethod.MAKKAH);
                    }
                    listener.session.report("queryMuslimPrayerCalculationType",
                            builder.append(calculation.detail).toString());
                }
                return;
            }
            case 6:
                // Byte 2 must be 1. The compensation is every byte from byte 3 of a reply of at
                // least 10 bytes, so it holds at least 7 values; a shorter reply is reported with
                // the fixed null text.
                if (data[2] == 1 && prayerCompensationListener != null) {
                    byte[] compensation;
                    if (data.length < 10) {
                        compensation = null;
                    } else {
                        compensation = Arrays.copyOfRange(data, 3, data.length);
                    }
                    WatchSession session = prayerCompensationListener.session;
                    String text;
                    if (compensation == null) {
                        text = "null (balasan < 10 byte, dibuang parser SDK)";
                    } else {
                        text = "len=" + compensation.length + " " + Arrays.toString(compensation);
                    }
                    session.report("queryMuslimPrayerCompensation", text);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Byte 0 picks a watch-face reply family and the rest is the payload. Types 0, 16 and 32
     * report supported faces in three formats, tagged lordanix, jieli and hisilicon. Type 18
     * reports the stored Jieli face list, and 21, 26, 29, 31 and 38 report photo-face details.
     * Types 2, 5, 7 and unknown values are ignored.
     */
    public final void handleWatchFaceCommand(byte[] data) {
        if (DebugLogger.isEmpty(data)) {
            return;
        }
        int payloadLength = data.length - 1;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(data, 1, payload, 0, payloadLength);
        byte type = data[0];
        switch (type) {
            case 0: {
                ResultReporter listener = watchFaceListener;
                if (listener != null) {
                    ListInfo support;
                    if (payloadLength < 2) {
                        support = null;
                    } else {
                        // Byte 0 is the maximum face count. Entries are read only when byte 1 is
                        // positive, 4 bytes each from offset 2: a kind (1 gives type 2, 2 gives
                        // type 1, any other value 0) and a 3-byte id.
                        int max = payload[0] & 0xff;
                        ArrayList faces = new ArrayList<>();
                        if (payload[1] > 0) {
                            for (int i = 2; i < payloadLength; i += 4) {
                                byte kind = payload[i];
                                int faceType = kind != 1 ? kind != 2 ? 0 : 1 : 2;
                                byte[] idBytes = new byte[3];
                                System.arraycopy(payload, i + 1, idBytes, 0, 3);
                                int id = DebugLogger.readInt32(idBytes);
                                LordanixFaceEntry entry = new LordanixFaceEntry(2);
                                entry.type = faceType;
                                entry.id = id;
                                faces.add(entry);
                            }
                        }
                        support = new ListInfo(3);
                        support.value = max;
                        support.list = faces;
                    }
                    listener.session.report("querySupportWatchFace", "[lordanix] " + support);
                }
                return;
            }
            case 2:
            case 5:
            case 7:
                return;
            case 16: {
                ResultReporter listener = watchFaceListener;
                if (listener != null) {
                    JieliSupport support;
                    if (payloadLength < 9) {
                        support = null;
                    } else {
                        // Needs 9 payload bytes: a 4-byte maximum count, then a 4-byte free space,
                        // then one unsigned id per remaining byte.
                        byte[] word = new byte[4];
                        System.arraycopy(payload, 0, word, 0, 4);
                        int maxCount = (int) DebugLogger.readUInt32(word);
                        System.arraycopy(payload, 4, word, 0, 4);
                        int freeSpace = (int) DebugLogger.readUInt32(word);
                        ArrayList ids = new ArrayList<>();
                        for (int i = 8; i < payloadLength; i++) {
                            ids.add(Integer.valueOf(payload[i] & 0xff));
                        }
                        support = new JieliSupport();
                        support.maxCount = maxCount;
                        support.freeSpace = freeSpace;
                        support.supportedIds = ids;
                    }
                    listener.session.report("querySupportWatchFace", "[jieli] " + support);
                }
                return;
            }
            case 18: {
                ResultReporter listener = watchFaceListener;
                if (listener != null) {
                    ArrayList faces;
                    if (DebugLogger.isEmpty(payload)) {
                        faces = null;
                    } else {
                        faces = new ArrayList<>();
                        byte[] word = new byte[4];
                        // Each 4-byte word is one face id, so a 12-byte payload lists three faces;
                        // an empty payload reports null.
                        for (int i = 0; i < payloadLength; i += 4) {
                            System.arraycopy(payload, i, word, 0, 4);
                            faces.add(Integer.valueOf((int) DebugLogger.readUInt32(word)));
                        }
                    }
                    listener.session.report("_jieliWatchFaceList", String.valueOf(faces));
                }
                return;
            }
            case 26: {
                ResultReporter listener = photoWatchFaceListener;
                if (listener != null) {
                    // Payload byte 0 maps display mode 0 to 1, 1 to 2, 2 to 3 and anything else to
                    // 0, which CommandSender.displayModeName then names.
                    byte mode = payload[0];
                    int displayMode = 0;
                    if (mode == 0) {
                        displayMode = 1;
                    } else if (mode == 1) {
                        displayMode = 2;
                    } else if (mode == 2) {
                        displayMode = 3;
                    }
                    listener.session.report("queryPhotoWatchFaceDisplayMode", CommandSender.displayModeName(displayMode));
                }
                return;
            }
            case 38:
                // Jieli photo faces need a non-empty payload and photoWatchFaceListener;
                // handleJieliPhotoWatchFace then uses that listener without checking it again.
                if (!DebugLogger.isEmpty(payload) && photoWatchFaceListener != null) {
                    handleJieliPhotoWatchFace(payload, payloadLength);
                }
                return;
            case 21: {
                ResultReporter listener = photoWatchFaceListener;
                if (listener != null) {
                    ArrayList saved;
                    // Saved photo ids are 4-byte words after one leading byte, so only payload
                    // lengths of 4n + 1 are accepted: 9 bytes give two ids, read at offsets 1 and
                    // 5.
                    if (payloadLength % 4 != 1) {
                        saved = null;
                    } else {
                        saved = new ArrayList<>();
                        for (int i = 1; i < payloadLength; i += 4) {
                            byte[] word = new byte[4];
                            System.arraycopy(payload, i, word, 0, 4);
                            saved.add(String.valueOf(DebugLogger.readUInt32(word)));
                        }
                    }
                    listener.session.report("_photoWatchFaceSaved", String.valueOf(saved));
                }
                return;
            }
            case 29: {
                ResultReporter listener = photoWatchFaceListener;
                if (listener != null) {
                    EntryRecord element;
                    // Needs 9 payload bytes: a screen type, then four two-byte fields, each pair
                    // given to combineBytes with the later byte first.
                    if (payloadLength < 9) {
                        element = null;
                    } else {
                        element = new EntryRecord(1);
                        element.code = Formats.screenType(payload[0]);
                        element.type = DebugLogger.combineBytes(payload[2], payload[1]);
                        element.hour = DebugLogger.combineBytes(payload[4], payload[3]);
                        element.minute = DebugLogger.combineBytes(payload[6], payload[5]);
                        element.amount = DebugLogger.combineBytes(payload[8], payload[7]);
                    }
                    listener.session.report("queryWatchFaceElementInfo", String.valueOf(element));
                }
                return;
            }
            case 31: {
                ResultReporter listener = photoWatchFaceListener;
                if (listener != null) {
                    HisiliconWatchFaceLayoutInfo layout;
                    // Needs 11 payload bytes. The text colour is bytes 7-10 read as one big-endian
                    // int, so 00 FF 80 00 gives 0x00FF8000.
                    if (payloadLength < 11) {
                        layout = null;
                    } else {
                        layout = new HisiliconWatchFaceLayoutInfo();
                        layout.watchFaceType = Formats.screenType(payload[0]);
                        layout.positionX = DebugLogger.combineBytes(payload[2], payload[1]);
                        layout.positionY = DebugLogger.combineBytes(payload[4], payload[3]);
                        layout.timeTopContent = payload[5];
                        layout.timeBottomContent = payload[6];
                        layout.textColor = (payload[7] & 0xff) << 24 | (payload[8] & 0xff) << 16
                                | (payload[9] & 0xff) << 8 | payload[10] & 0xff;
                    }
                    listener.session.report("_hisiliconWatchFaceLayout", String.valueOf(layout));
                }
                return;
            }
            case 32: {
                ResultReporter listener = watchFaceListener;
                if (listener != null) {
                    HisiliconWatchFaceInfo support;
                    if (payloadLength < 2) {
                        support = null;
                    } else {
                        // Bytes 0-3 are the template id, single and multiple float counts and text
                        // type, all unsigned; saved face ids are 4-byte words from offset 5.
                        int templateId = payload[0] & 0xff;
                        int singleFloat = payload[1] & 0xff;
                        int multipleFloats = payload[2] & 0xff;
                        int textType = payload[3] & 0xff;
                        ArrayList ids = new ArrayList<>();
                        if (5 < payloadLength) {
                            for (int i = 5; i < payloadLength; i += 4) {
                                byte[] word = new byte[4];
                                System.arraycopy(payload, i, word, 0, 4);
                                ids.add(Integer.valueOf((int) DebugLogger.readUInt32(word)));
                            }
                        }
                        support = new HisiliconWatchFaceInfo();
                        support.templateId = templateId;
                        support.singleFloat = singleFloat;
                        support.multipleFloats = multipleFloats;
                        support.textType = textType;
                        support.savedWatchFaceList = ids;
                    }
                    listener.session.report("querySupportWatchFace", "[hisilicon] " + support);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Handles the Jieli photo watch-face sub-commands in payload byte 0. Commands 0 and 2 store
     * photo width, height, size flag and format flag in static DataParser fields. Command 1 copies
     * those fields into the info it builds, so its info carries values only after 0 and 2 have
     * been received. Command 4 decodes the layout and 5 the photo list.
     */
    private void handleJieliPhotoWatchFace(byte[] payload, int payloadLength) {
        byte command = payload[0];
        if (command == 0) {
            if (payloadLength >= 2) {
                DataParser.photoWidth = payload[1] & 0xff;
                DataParser.photoHeight = payload[2] & 0xff;
            }
            return;
        }
        if (command == 1) {
            PhotoFaceInfo info;
            if (payloadLength < 20) {
                info = null;
            } else {
                info = new PhotoFaceInfo();
                info.width = DataParser.photoWidth;
                info.height = DataParser.photoHeight;
                info.sizeFlag = DataParser.photoSizeFlag;
                info.formatFlag = DataParser.photoFormatFlag;
                // Ten two-byte fields follow, each pair given to combineBytes with the later byte
                // first: time position and size, then date, week and step positions.
                info.timeX = DebugLogger.combineBytes(payload[2], payload[1]);
                info.timeY = DebugLogger.combineBytes(payload[4], payload[3]);
                info.timeWidth = DebugLogger.combineBytes(payload[6], payload[5]);
                info.timeHeight = DebugLogger.combineBytes(payload[8], payload[7]);
                info.dateX = DebugLogger.combineBytes(payload[10], payload[9]);
                info.dateY = DebugLogger.combineBytes(payload[12], payload[11]);
                info.weekX = DebugLogger.combineBytes(payload[14], payload[13]);
                info.weekY = DebugLogger.combineBytes(payload[16], payload[15]);
                info.stepX = DebugLogger.combineBytes(payload[18], payload[17]);
                info.stepY = DebugLogger.combineBytes(payload[20], payload[19]);
            }
            WatchSession session = photoWatchFaceListener.session;
            // The info is stored on the session even when it is null, replacing any earlier value.
            session.photoFaceInfo = info;
            // No reply carries the photo face's thumbnail: it is the watch's face thumbnail, whose size the watch-face layout gives.
            if (info != null && session.watchFaceLayout != null) {
                info.thumbWidth = session.watchFaceLayout.thumWidth;
                info.thumbHeight = session.watchFaceLayout.thumHeight;
            }
            session.report("queryPhotoWatchFaceInfo", "[jieli] " + info);
            return;
        }
        if (command == 2) {
            int size;
            // The 4-byte size at bytes 1-4 is divided by 1024 before it is reported, so 1,048,576
            // gives 1024. Bytes 5 and 6 become the static size and format flags. A reply under 7
            // bytes reports size 0 and keeps the flags. The handler then queues command -76 with
            // an empty body.
            if (payloadLength < 7) {
                size = 0;
            } else {
                byte[] word = new byte[4];
                System.arraycopy(payload, 1, word, 0, 4);
                size = (int) (DebugLogger.readUInt32(word) / 1024L);
                DataParser.photoSizeFlag = payload[5];
                DataParser.photoFormatFlag = payload[6];
            }
            photoWatchFaceListener.reportWatchFaceSize(2, size);
            byte[] request = DebugLogger.buildPacket(-76, new byte[]{});
            PacketQueue.send(0, false, request);
            PacketQueue.send(0, false, DebugLogger.buildPacket(-76, new byte[]{}));
            return;
        }
        if (command == 4) {
            JieliWatchFaceLayoutInfo layout;
            if (payloadLength < 28) {
                layout = null;
            } else {
                int screenType = Formats.screenType(payload[1]);
                boolean showPointer = payload[2] > 0;
                layout = new JieliWatchFaceLayoutInfo();
                layout.elementArray = new ElementBean[4];
                layout.watchFaceType = screenType;
                layout.showPointer = showPointer;
                // For screen type 2, byte 3 maps photo display mode 0 to 1, 1 to 2, 2 to 3 and
                // anything else to 0, and byte 4 is the fixed photo index. For screen type 3 the
                // video mode is the first of EnumUnboxing.values(2) whose code matches byte 3,
                // where value 1 has code 0 and every other value code 1.
                if (screenType == 2) {
                    byte style = payload[3];
                    layout.photoDisplayMode = style != 0 ? style != 1 ? style != 2 ? 0 : 3 : 2 : 1;
                    layout.fixedPhotoIndex = payload[4];
                } else if (screenType == 3) {
                    byte code = payload[3];
                    int videoDisplayMode = 0;
                    for (int ordinal : EnumUnboxing.values(2)) {
                        int ordinalCode = ordinal != 1 ? 1 : 0;
                        if (ordinalCode == code) {
                            videoDisplayMode = ordinal;
                            break;
                        }
                    }
                    layout.videoDisplayMode = videoDisplayMode;
                }
                // The element colour is bytes 5-8 read as one big-endian int, the same layout as
                // the Hisilicon text colour.
                layout.elementColor = (payload[5] & 0xff) << 24 | (payload[6] & 0xff) << 16
                        | (payload[7] & 0xff) << 8 | payload[8] & 0xff;
                ElementBean[] elements = new ElementBean[4];
                int count = 0;
                // Elements are 5-byte records from offset 9: a type, then x and y as two bytes
                // each with the low byte first and a signed high byte. Only the first four are
                // kept; a 29-byte payload has records at 9, 14, 19 and 24.
                for (int i = 9; i < payloadLength; i += 5) {
                    byte elementType = payload[i];
                    int x = payload[i + 2] << 8 | payload[i + 1] & 0xff;
                    int y = payload[i + 4] << 8 | payload[i + 3] & 0xff;
                    if (count < 4) {
                        ElementBean element = new ElementBean();
                        element.elementType = elementType;
                        element.positionX = x;
                        element.positionY = y;
                        elements[count] = element;
                        count++;
                    }
                }
                layout.elementArray = elements;
            }
            photoWatchFaceListener.session.report("queryJieliPhotoWatchFaceLayout", String.valueOf(layout));
            return;
        }
        if (command == 5) {
            PhotoWatchFaceInfo face;
            if (payloadLength >= 12) {
                // The body drops the command byte. Body byte 0 is the photo count, 1-3 are flags
                // and 4-7 the hand position. One 4-byte id per photo follows from offset 8, then
                // the hand id when hands are supported. With two photos, the ids sit at 8 and 12
                // and the hand id at 16.
                byte[] body = Arrays.copyOfRange(payload, 1, payloadLength);
                face = new PhotoWatchFaceInfo();
                face.photoCount = body[0];
                face.supportHand = body[1] == 1;
                face.supportSecondHand = body[2] == 1;
                boolean supportScale = body[3] == 1;
                int handX = DebugLogger.combineBytes(body[5], body[4]);
                int handY = DebugLogger.combineBytes(body[7], body[6]);
                face.handX = handX;
                face.handY = handY;
                ArrayList ids = new ArrayList<>();
                byte[] word = new byte[4];
                int offset = 8;
                int index = 0;
                int count;
                while (true) {
                    count = face.photoCount;
                    if (index >= count) {
                        break;
                    }
                    System.arraycopy(body, offset, word, 0, 4);
                    ids.add(String.valueOf(DebugLogger.readUInt32(word)));
                    offset += 4;
                    index++;
                }
                face.photoList = ids;
                if (face.supportHand) {
                    System.arraycopy(body, offset, word, 0, 4);
                    face.watchHandId = (int) DebugLogger.readUInt32(word);
                }
            } else {
                face = null;
            }
            photoWatchFaceListener.session.report("queryJieliPhotoWatchFace", String.valueOf(face));
        }
    }

    public final void handleVersion(byte[] data) {
        // An empty reply reports -1; otherwise the first byte is read unsigned.
        int value = data.length <= 0 ? -1 : data[0] & 0xff;
        // The link keeps the version the watch gave for getProtocolVersion, until it is released.
        app.ble.GattConnection.instance.protocolVersion = data.length <= 0 ? null : data[0] & 0xff;
        CallbackRegisterTask listener = versionListener;
        if (listener != null) {
            listener.session.report("queryDeviceVersion", String.valueOf(value));
        }
    }

    public final void handleMeasureOnce(byte[] data) {
        // An empty reply counts as 0, and 255 is reported with a marker text in place of a plain
        // number.
        int value = (data.length > 0 ? data[0] : 0) & 0xff;
        ResultReporter listener = heartRateListener;
        if (listener != null) {
            String text = value == 255 ? "255=TIDAK_ADA_PEMBACAAN_VALID" : String.valueOf(value);
            listener.session.report("startMeasureOnceHeartRate", text);
        }
    }

    /**
     * Needs at least two bytes, and byte 0 picks what the rest means. Types 0 and 1 store the text
     * in the device name and version holders, and 4 reports it as the UI version. Type 8 is a
     * 4-byte size divided by 1024, so 2,097,152 gives 2048; a shorter value reports 0. The text is
     * decoded with the platform default charset.
     */
    public final void handleDeviceText(byte[] data) {
        if (!DebugLogger.isEmpty(data) && data.length >= 2) {
            int size = 0;
            byte type = data[0];
            int payloadLength = data.length - 1;
            byte[] payload = new byte[payloadLength];
            System.arraycopy(data, 1, payload, 0, payloadLength);
            String text = new String(payload);
            if (type == 0) {
                DeviceNameHolder.instance.set(text);
            } else if (type == 1) {
                DeviceVersionHolder.instance.set(text);
            } else if (type == 2) {
                if (1 == payloadLength) {
                    byte first = payload[0];
                }
                if (2 == payloadLength) {
                    byte second = payload[1];
                }
            } else if (type == 4) {
                CallbackRegisterTask listener = this.uiVersionListener;
                if (listener != null) {
                    listener.session.report("queryUIVersionCode", text);
                }
            } else if (type == 8) {
                SessionAction listener = this.sizeListener;
                if (listener != null) {
                    if (payloadLength >= 4) {
                        byte[] word = new byte[4];
                        System.arraycopy(payload, 0, word, 0, 4);
                        size = (int) (DebugLogger.readUInt32(word) / 1024L);
                    }
                    listener.onValue(size);
                }
            }
        }
    }

    /**
     * Byte 0 picks the record type, and records start at byte 2. Types 0 (heart rate) and 2 (blood
     * oxygen) use 5-byte records: a value, then a 4-byte time in seconds. Type 1 uses 6-byte
     * records: systolic, diastolic, then the time. The minimum lengths of 7 and 8 are exactly one
     * record. Times are multiplied by 1000 and passed through WatchTime.toLocalTime before
     * becoming Dates.
     */
    public final void handleHistoryRecords(byte[] data) {
        if (!DebugLogger.isEmpty(data)) {
            byte type = data[0];
            ArrayList records = null;
            if (type != 0) {
                if (type != 1) {
                    if (type == 2) {
                        if (data.length >= 7) {
                            records = new ArrayList<>();
                            for (int i = 2; i < data.length; i += 5) {
                                byte value = data[i];
                                byte[] word = new byte[4];
                                System.arraycopy(data, i + 1, word, 0, 4);
                                long time = WatchTime.toLocalTime(DebugLogger.readUInt32(word) * 1000L);
                                HistoryBloodOxygenInfo record = new HistoryBloodOxygenInfo();
                                record.date = new Date(time);
                                record.bloodOxygen = value;
                                records.add(record);
                            }
                        }
                        if (records != null) {
                            ResultReporter listener = this.bloodOxygenListener;
                            if (listener != null) {
                                StringBuilder builder = new StringBuilder();
                                // Items are joined as millis:value pairs separated by commas, and
                                // null records are skipped.
                                for (HistoryBloodOxygenInfo record : (ArrayList<HistoryBloodOxygenInfo>) records) {
                                    if (record != null) {
                                        Date time = record.date;
                                        if (builder.length() > 0) {
                                            builder.append(',');
                                        }
                                        builder.append(time.getTime());
                                        builder.append(':');
                                        builder.append(record.bloodOxygen);
                                    }
                                }
                                listener.session.report("queryHistoryBloodOxygen",
                                        "size=" + records.size() + " items=[" + builder + "]");
                            }
                        }
                    }
                } else {
                    if (data.length >= 8) {
                        records = new ArrayList<>();
                        for (int i = 2; i < data.length; i += 6) {
                            int systolic = data[i] & 0xff;
                            int diastolic = data[i + 1] & 0xff;
                            byte[] word = new byte[4];
                            System.arraycopy(data, i + 2, word, 0, 4);
                            long time = WatchTime.toLocalTime(DebugLogger.readUInt32(word) * 1000L);
                            HistoryBloodPressureInfo record = new HistoryBloodPressureInfo();
                            record.date = new Date(time);
                            record.sbp = systolic;
                            record.dbp = diastolic;
                            records.add(record);
                        }
                    }
                    if (records != null && this.bloodPressureListener != null) {
                        ResultReporter listener = this.bloodPressureListener;
                        StringBuilder builder = new StringBuilder();
                        for (HistoryBloodPressureInfo record : (ArrayList<HistoryBloodPressureInfo>) records) {
                            if (record != null) {
                                Date time = record.date;
                                if (builder.length() > 0) {
                                    builder.append(',');
                                }
                                builder.append(time.getTime());
                                builder.append(':');
                                builder.append(record.sbp);
                                builder.append('/');
                                builder.append(record.dbp);
                            }
                        }
                        listener.session.report("queryHistoryBloodPressure",
                                "size=" + records.size() + " items=[" + builder + "]");
                    }
                }
            } else {
                if (data.length >= 7) {
                    records = new ArrayList<>();
                    for (int i = 2; i < data.length; i += 5) {
                        int value = data[i] & 0xff;
                        byte[] word = new byte[4];
                        System.arraycopy(data, i + 1, word, 0, 4);
                        long time = WatchTime.toLocalTime(DebugLogger.readUInt32(word) * 1000L);
                        TimedValue record = new TimedValue(3);
                        record.time = new Date(time);
                        record.value = value;
                        records.add(record);
                    }
                }
                if (records != null) {
                    ResultReporter listener = heartRateListener;
                    if (listener != null) {
                        listener.session.report("queryHistoryHeartRate", "size=" + records.size() + " data=" + records);
                    }
                }
            }
        }
    }

    public final void handleDisplayTime(byte[] data) {
        // Byte 0 is the display time in seconds, read unsigned. Always-on is reported true only
        // when byte 1 exists and equals 1, and it is sent before the time.
        if (!DebugLogger.isEmpty(data)) {
            ResultReporter listener = this.displayTimeListener;
            if (listener != null) {
                listener.session.report("_displayTimeAlwaysOn", String.valueOf(1 < data.length && data[1] == 1));
                int seconds = data[0] & 0xff;
                this.displayTimeListener.session.report("queryDisplayTime", String.valueOf(seconds));
            }
        }
    }

    public final void handleOtherMessage(byte[] data) {
        // An empty reply counts as off, as does any first byte other than 1.
        boolean enabled = !DebugLogger.isEmpty(data) && data[0] == 1;
        CallbackRegisterTask listener = otherMessageListener;
        if (listener != null) {
            listener.session.report("queryOtherMessageState", String.valueOf(enabled));
        }
    }

    public final void handleDisplayWatchFace(byte[] data) {
        // An empty reply is reported as -1.
        byte value = DebugLogger.isEmpty(data) ? -1 : data[0];
        CallbackRegisterTask listener = displayWatchFaceListener;
        if (listener != null) {
            listener.session.report("queryDisplayWatchFace", String.valueOf(value));
        }
    }

    /**
     * Same paging as handleStepsCategory, using command 93, but each value is a 4-byte word
     * divided by 100, so 56000 gives 560.
     */
    public final void handleDistance(byte[] data) {
        CategoryBuffer buffer = distanceBuffer;
        ListInfo info = null;
        if (!DebugLogger.isEmpty(data)) {
            byte index = data[0];
            ArrayList yesterday = buffer.yesterdayValues;
            ArrayList today = buffer.todayValues;
            if (index == 0) {
                today.clear();
            } else if (2 == index) {
                yesterday.clear();
            }
            ArrayList values = new ArrayList<>();
            byte[] word = new byte[4];
            for (int i = 1; i < data.length; i += 4) {
                System.arraycopy(data, i, word, 0, 4);
                values.add(Integer.valueOf((int) (DebugLogger.readUInt32(word) / 100L)));
            }
            if (index <= 1) {
                today.addAll(values);
            } else if (index <= 3) {
                yesterday.addAll(values);
            }
            if (1 == index) {
                Calendar calendar = Calendar.getInstance();
                int current = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / 30;
                DebugLogger.info("filterTodayDistanceCategory index: " + current);
                ArrayList filtered = new ArrayList<>();
                for (int i = 0; i < today.size(); i++) {
                    filtered.add(i < current ? (Integer) today.get(i) : Integer.valueOf(0));
                }
                info = new ListInfo(2);
                info.value = 1;
                info.list = filtered;
            } else if (3 == index) {
                info = new ListInfo(2);
                info.value = 2;
                info.list = yesterday;
            } else {
                byte[] command = CommandParserBase.buildRequest((byte) 93, (byte) (index + 1));
                PacketQueue.send(0, false, command);
            }
        }
        if (info != null) {
            SessionAction listener = distanceListener;
            if (listener != null) {
                WatchSession session = listener.session;
                session.report("distanceCategorySeries", "hari=" + CommandSender.shortHistoryDayName(info.value) + " "
                        + WatchSession.formatSeries(0L, 30, info.list));
            }
        }
    }

    /**
     * Byte 0 is how many reminders the watch supports, and 58-byte records follow from byte 1.
     * Each record holds an index, a type, a 31-byte name, a dose at offset 33 and eight 3-byte
     * time slots from offset 34. A reply shorter than 58 bytes reports a null list.
     */
    public final void handlePillReminderList(byte[] data) {
        if (pillReminderListener != null && !DebugLogger.isEmpty(data)) {
            byte supportCount = data[0];
            ArrayList reminders;
            if (data.length < 58) {
                reminders = null;
            } else {
                reminders = new ArrayList<>();
                for (int i = 1; i < data.length; i += 58) {
                    PhotoFacePacket reminder = new PhotoFacePacket(2);
                    reminder.index = data[i];
                    reminder.type = data[i + 1];
                    byte[] nameBytes = new byte[31];
                    System.arraycopy(data, i + 2, nameBytes, 0, 31);
                    // trailing zero bytes are padding
                    int nameLength = 30;
                    while (true) {
                        if (nameLength < 0) {
                            nameLength = 0;
                            break;
                        }
                        if (nameBytes[nameLength] != 0) {
                            nameLength++;
                            break;
                        }
                        nameLength--;
                    }
                    // The name length is the last nonzero byte's position plus one: three nonzero
                    // bytes followed by zeros decode as a three-byte UTF-8 name, and an all-zero
                    // field gives an empty name.
                    String name = "";
                    try {
                        name = new String(nameBytes, 0, nameLength, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                    }
                    reminder.name = name;
                    reminder.dose = data[i + 33];
                    ArrayList times = new ArrayList<>();
                    // A slot counts only when its third byte is positive; its first two bytes are
                    // then taken as hour and minute.
                    for (int j = 0; j < 24; j += 3) {
                        int offset = i + 34 + j;
                        if (data[offset + 2] > 0) {
                            byte hour = data[offset];
                            offset++;
                            byte minute = data[offset];
                            times.add(new TimeEntry(hour, minute));
                        }
                    }
                    reminder.times = times;
                    reminders.add(reminder);
                }
            }
            pillReminderListener.session.report("queryPillReminder", "supportCount=" + supportCount + " list=" + reminders);
        }
    }

    /**
     * Needs exactly 4 bytes: two minute-of-day values, each pair given to combineBytes with the
     * second byte first, then split into hour and minute. A start of 1320 and an end of 480 become
     * 22:00 and 8:00. Any other length reports a null period. The type is 1 for command -127 and 2
     * for command -126.
     */
    public final void handleDoNotDisturbTime(int type, byte[] data) {
        StepOrPeriodTimeInfo period;
        if (!DebugLogger.isEmpty(data) && data.length == 4) {
            byte[] pair = new byte[2];
            System.arraycopy(data, 0, pair, 0, 2);
            long start = DebugLogger.combineBytes(pair[1], pair[0]);
            System.arraycopy(data, 2, pair, 0, 2);
            long end = DebugLogger.combineBytes(pair[1], pair[0]);
            period = new StepOrPeriodTimeInfo();
            period.first = (int) (start / 60L);
            period.second = (int) (start % 60L);
            period.third = (int) (end / 60L);
            period.fourth = (int) (end % 60L);
        } else {
            period = null;
        }
        CallbackRegisterTask listener = doNotDisturbListener;
        if (listener != null) {
            listener.session.report("queryDoNotDistrubTime", "type=" + type + " " + period);
        }
    }

    /**
     * Dates a history sleep record and reports it. The offset is CommandSender.dayOffset negated,
     * and from 20:00 on the date moves one day later, so at 21:00 an offset of -1 dates the record
     * today. A null record or dayType 0 reports nothing. sleepListener is used without a null
     * check, so callers must check it first.
     */
    public final void reportSleepHistory(SleepInfo sleep, int dayType) {
        if (sleep != null && dayType != 0) {
            int offset = -CommandSender.dayOffset(dayType);
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            sleep.date = DataParser.addDays(now, 20 <= calendar.get(Calendar.HOUR_OF_DAY) ? offset + 1 : offset);
            ResultReporter listener = this.sleepListener;
            String dayName = CommandSender.historyDayName(dayType);
            WatchSession session = listener.session;
            session.report("queryHistorySleep", "[" + dayName + "] " + WatchSession.formatSleep(session, sleep));
        }
    }

    public final void handleFindPhone(byte[] data) {
        if (findPhoneListener != null) {
            // A nonzero first byte stops the alarm sound. Any other reply, including an empty one,
            // starts it by posting a PhoneAlarmTask to the session's main handler and echoing
            // command 98 with an empty body. Any failure while sending that echo is caught and
            // ignored.
            if (!DebugLogger.isEmpty(data) && data[0] != 0) {
                WatchSession session = findPhoneListener.session;
                session.report("findPhoneRequest", "stop");
                session.stopAlarmSound();
                return;
            }
            WatchSession session = findPhoneListener.session;
            session.report("findPhoneRequest", "start");
            session.mainHandler.post(new PhoneAlarmTask(6, session));
            try {
                TransferHelper transfer = session.session;
                transfer.sendRaw(DebugLogger.buildPacket(98, new byte[]{}));
            } catch (Throwable e) {
            }
        }
    }

    public final void handleQuickView(byte[] data) {
        boolean enabled = !DebugLogger.isEmpty(data) && data[0] == 1;
        CallbackRegisterTask listener = quickViewListener;
        if (listener != null) {
            listener.session.report("queryQuickView", String.valueOf(enabled));
        }
    }

    /**
     * Byte 1 is the value. Bytes 2-3, when present, give a type; a reply without them counts as
     * type 1024. Type 1024 goes to heartRateListener as _hrMeasuring, and any other type to
     * hrvListener as type/value.
     */
    public final void handleHeartRateMeasurement(byte[] data) {
        if (!DebugLogger.isEmpty(data) && data.length >= 2) {
            int value = data[1] & 0xff;
            int type;
            if (4 <= data.length) {
                type = DebugLogger.combineBytes(data[3], data[2]);
            } else {
                type = 1024;
            }
            if (1024 == type) {
                ResultReporter listener = heartRateListener;
                if (listener != null) {
                    listener.session.report("_hrMeasuring", String.valueOf(value));
                }
            } else {
                ResultReporter listener = hrvListener;
                if (listener != null) {
                    listener.session.report("", type + "/" + value);
                }
            }
        }
    }

    /**
     * Type 1 is the drink-water reminder and type 3 the hand-washing one. Both need 6 bytes: an
     * enable flag, start hour and minute, a count and an unsigned period.
     */
    public final void handleReminderPeriod(byte[] data) {
        if (!DebugLogger.isEmpty(data)) {
            byte type = data[0];
            PeriodInfo period = null;
            if (type == 1) {
                if (data.length >= 6) {
                    period = new PeriodInfo(0);
                    period.enable = data[1] == 1;
                    period.startHour = data[2];
                    period.startMinute = data[3];
                    period.count = data[4];
                    period.period = data[5] & 0xff;
                }
                ResultReporter listener = this.waterIntakeListener;
                if (listener != null && period != null) {
                    listener.session.report("queryDrinkWaterReminderPeriod", String.valueOf(period));
                }
            } else if (type == 3) {
                if (data.length >= 6) {
                    period = new PeriodInfo(1);
                    period.enable = data[1] == 1;
                    period.startHour = data[2];
                    period.startMinute = data[3];
                    period.count = data[4];
                    period.period = data[5] & 0xff;
                }
                CallbackRegisterTask listener = this.handWashingListener;
                if (listener != null && period != null) {
                    listener.session.report("queryHandWashingReminderPeriod", String.valueOf(period));
                }
            }
        }
    }

    /**
     * Dispatches the packet held in packetBuffer, so it must follow a true return from
     * appendPacket. Byte 4 is the command, and the payload is everything after
     * DebugLogger.HEADER_LENGTH; a buffer shorter than the header is ignored. The group of
     * commands near the end is known and dropped on purpose, while unknown commands are only
     * logged.
     */
    public final void processCommand() {
        byte[] packet = this.packetBuffer;
        if (packet == null || packet.length < DebugLogger.HEADER_LENGTH) {
            return;
        }
        byte cmd = packet[4];
        int length = packet.length;
        int payloadLength = length - DebugLogger.HEADER_LENGTH;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(packet, DebugLogger.HEADER_LENGTH, payload, 0, payloadLength);
        DebugLogger.debug("cmd: " + cmd);
        switch (cmd) {
            case -121:
                handleReminderPeriod(payload);
                return;
            case -127:
                handleDoNotDisturbTime(1, payload);
                return;
            case -126:
                handleDoNotDisturbTime(2, payload);
                return;
            case -125:
                parseFourByteHeader(payload);
                return;
            case -124:
                handleSupportWatchFace(payload);
                return;
            case -123:
                parseDateTimePayload(payload);
                return;
            case -116:
                handleTempUnit(payload);
                return;
            case -115:
                handleDisplayTime(payload);
                return;
            case -114:
                handleTimingMeasureState(payload);
                return;
            case -113:
                handleBrightness(payload);
                return;
            case -95:
                handleSosAlert();
                return;
            case -80:
                checkPayload(payload);
                return;
            case -9:
                handleFileCommand(payload);
                return;
            case 33:
                handleAlarmList(payload);
                return;
            case 83:
                checkPayloadHeader(payload);
                return;
            case 96:
                handleBloodOxygenHistoryFile(payload);
                return;
            case 119:
                parseShortPayload(payload);
                return;
            case 89:
                handleStepsCategory(payload);
                return;
            case 90:
                handleDeviceText(payload);
                return;
            case 92:
                handleCalories(payload);
                return;
            case 93:
                handleDistance(payload);
                return;
            case 37:
                handleSupportFunctions(payload);
                return;
            case 38:
                handleGoalStep(payload);
                return;
            case 39:
                handleTimeSystem(payload);
                return;
            case 40:
                handleQuickView(payload);
                return;
            case 41:
                handleDisplayWatchFace(payload);
                return;
            case 42:
                handleMetricSystem(payload);
                return;
            case 43:
                handleSupportLanguages(payload);
                return;
            case 44:
                handleOtherMessage(payload);
                return;
            case 45:
                handleSedentaryReminder(payload);
                return;
            case 46:
                handleVersion(payload);
                return;
            case 47:
                handleTimingHeartRateQuery(payload);
                return;
            case 57:
                handleWatchFaceLayout(payload);
                return;
            case 58:
                parseRawBytes(payload);
                return;
            case 59:
                handleTemperature(payload);
                return;
            case 60:
                handleBloodOxygenSeries(payload);
                return;
            case 61:
                handleBloodPressure(payload);
                return;
            case 62:
                handleBloodOxygenHistory(payload);
                return;
            case 63:
                handleTemperatureHistory(payload);
                return;
            case 98:
                handleFindPhone(payload);
                return;
            case 99:
                // Command 99 payloads longer than 4 bytes go to printHexDump, and those of 4 bytes
                // or fewer to handleFileData.
                if (4 < payloadLength) {
                    printHexDump(payload);
                    return;
                }
                handleFileData(payload);
                return;
            case 100: {
                // The watch asks for fresh weather data; the request is only reported through
                // weatherListener.
                ResultReporter listener = this.weatherListener;
                if (listener != null) {
                    listener.session.report("weatherUpdateRequest", "device meminta data cuaca terbaru");
                }
                return;
            }
            case 104:
                handleHeartRateMeasuring(payload);
                return;
            case 105: {
                // Real-time blood pressure is parsed by BloodPressureBuffer.parseRealtime, which
                // receives the listener as it stands, possibly null.
                ResultReporter listener = this.bloodPressureListener;
                BloodPressureBuffer.parseRealtime(payload, listener);
                return;
            }
            case 107:
                handleBloodOxygen(payload);
                return;
            case 108:
                new FilePayload(payload);
                return;
            case 109:
                handleMeasureOnce(payload);
                return;
            // Both the transfer start command and -13 hand their payload to the current background
            // transfer; with no current task the payload is dropped.
            case BackgroundTransInitiator.START_COMMAND:
            case -13: {
                BackgroundTransInitiator task = BackgroundTasks.instance.current;
                if (task != null) {
                    task.onPayload(new FilePayload(payload));
                }
                return;
            }
            case -92:
                handleBatterySaving(payload);
                return;
            case -91:
                handleHrvPayload(payload);
                return;
            case -90:
                handleWatchFaceList(payload);
                return;
            case -86:
                handlePillReminderList(payload);
                return;
            case -85:
                handleHistoryRecords(payload);
                return;
            case -84:
                // Tap-to-wake state: only a first byte of 1 reports enabled.
                if (!DebugLogger.isEmpty(payload)) {
                    CallbackRegisterTask listener = this.tapToWakeListener;
                    if (listener != null) {
                        boolean enabled = payload[0] == 1;
                        listener.session.report("queryTapToWakeState", String.valueOf(enabled));
                    }
                }
                return;
            case -77:
                parseGpsDetail(payload);
                return;
            case -76:
                handleWatchFaceCommand(payload);
                return;
            case -74:
                handleDayHistory(payload);
                return;
            case BackgroundTransInitiator.DATA_COMMAND:
                handleStatusCommand(payload);
                return;
            case -72:
                handleVibrationStrength(payload);
                return;
            case -71:
                handleHealthCommand(payload, payloadLength);
                return;
            case -70:
                handleDeviceSettings(payload, payloadLength, length);
                return;
            case -69:
                handleDeviceEvent(payload);
                return;
            case -68:
                // A byte 1 of 0 means today, with records from byte 2; otherwise byte 2 holds the
                // day and records start at byte 3. Each 6-byte record is a start (flag 1, hour,
                // minute) and an end (flag 0, hour, minute). Records whose flags differ from these
                // are skipped. An end earlier than the start wraps past midnight: 23:30 to 01:15
                // gives 1410 to 1515, which is 105 minutes.
                if (!DebugLogger.isEmpty(payload) && payloadLength >= 2) {
                    byte type = payload[0];
                    if (type != 0 && type == 1 && this.sleepListener != null) {
                        int dayType;
                        int offset;
                        if (payload[1] == 0) {
                            offset = 2;
                            dayType = 1;
                        } else {
                            dayType = CommandSender.toDayType(payload[2]);
                            offset = 3;
                        }
                        if (dayType != 0) {
                            int bodyLength = payloadLength - offset;
                            ArrayList naps;
                            if (bodyLength > 0) {
                                byte[] body = new byte[bodyLength];
                                System.arraycopy(payload, offset, body, 0, bodyLength);
                                if (!DebugLogger.isEmpty(body) && bodyLength % 6 == 0) {
                                    naps = new ArrayList<>();
                                    for (int i = 0; i < bodyLength; i += 6) {
                                        int start = body[i] == 1 ? body[i + 1] * 60 + body[i + 2] : -1;
                                        int end = body[i + 3] == 0 ? body[i + 4] * 60 + body[i + 5] : -1;
                                        if (start != -1 && end != -1) {
                                            if (end < start) {
                                                end += 1440;
                                            }
                                            TimeSpanRecord nap = new TimeSpanRecord(2);
                                            nap.start = start;
                                            nap.end = end;
                                            nap.duration = end - start;
                                            naps.add(nap);
                                        }
                                    }
                                } else {
                                    naps = null;
                                }
                            } else {
                                naps = null;
                            }
                            String text = new StringBuilder("[").append(CommandSender.historyDayName(dayType))
                                    .append("] size=").append(naps == null ? 0 : naps.size())
                                    .append(" data=").append(naps).toString();
                            this.sleepListener.session.report("queryHistoryNapSleep", text);
                        }
                    }
                }
                return;
            case -67:
                if (!DebugLogger.isEmpty(payload) && payloadLength >= 2) {
                    FlagState state = DeviceFlags.state;
                    byte type = payload[0];
                    if (type == 0 || type == 1) {
                        state.getClass();
                    } else if (type == 2) {
                        state.getClass();
                        if (payloadLength >= 2 && state.enabled) {
                            byte value = payload[1];
                        }
                    }
                }
                return;
            case -14:
                if (!DebugLogger.isEmpty(payload)) {
                    byte value = payload[0];
                }
                return;
            case 16: {
                // Live step sync: the whole payload goes through DataParser.parseActivity, then to
                // reportSyncStep.
                ResultReporter listener = this.activityListener;
                if (listener != null && !DebugLogger.isEmpty(payload)) {
                    listener.reportSyncStep(DataParser.parseActivity(payload));
                }
                return;
            }
            case 18: {
                // The battery level is byte 0 read unsigned and is reported through
                // batterySavingListener.
                SessionAction listener = this.batterySavingListener;
                if (listener != null && !DebugLogger.isEmpty(payload)) {
                    listener.session.report("queryDeviceBattery", String.valueOf(payload[0] & 0xff));
                }
                return;
            }
            case 50: {
                // A sleep sync marks SyncStates.state as received and, while syncing, flushes the
                // packet queue. From 20:00 on, the record is dated tomorrow.
                SyncState state = SyncStates.state;
                state.received = true;
                if (state.syncing) {
                    PacketQueue.getInstance().flush();
                }
                SleepInfo sleep = DataParser.parseSleep(payload);
                if (this.sleepListener != null) {
                    if (sleepCorrectionEnabled && sleep.remTime <= 0) {
                        DataParser.correctSleep(sleep);
                    }
                    Date now = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    sleep.date = 20 <= calendar.get(Calendar.HOUR_OF_DAY) ? DataParser.addDays(now, 1) : now;
                    WatchSession session = this.sleepListener.session;
                    session.report(sleepCorrectionEnabled ? "syncRemSleep" : "syncSleep", WatchSession.formatSleep(session, sleep));
                }
                return;
            }
            case 51: {
                SyncState state = SyncStates.state;
                state.received = true;
                if (state.syncing) {
                    PacketQueue.getInstance().flush();
                }
                if (DebugLogger.isEmpty(payload)) {
                    return;
                }
                // Types up to 2 are step history for the day given by toDayType(type). Higher
                // types are sleep history shifted down by 2, so type 3 is passed as toDayType(1).
                // The body is length - 6 bytes copied from payload offset 1.
                byte type = payload[0];
                int bodyLength = length - 6;
                byte[] body = new byte[bodyLength];
                System.arraycopy(payload, 1, body, 0, bodyLength);
                if (type <= 2) {
                    ResultReporter listener = activityListener;
                    if (listener != null) {
                        listener.reportHistoryStep(CommandSender.toDayType(type), DataParser.parseActivity(body));
                        return;
                    }
                }
                if (this.sleepListener != null) {
                    reportSleepHistory(DataParser.parseSleep(body), CommandSender.toDayType((byte) (type - 2)));
                }
                return;
            }
            case 52:
                handleMeasureHeartRate(payload, payloadLength, length);
                return;
            case 53: {
                // Heart-rate pages are stored by index in cache.quaternary after the first parsed
                // value is removed. Page 3 builds a series with buildHeartRateInfo(1) and page 7
                // with buildHeartRateInfo(2). Any other page requests index + 1 with command 53.
                TransferHelper cache = this.heartRateCache;
                HeartRateInfo series = null;
                synchronized (cache) {
                    if (!DebugLogger.isEmpty(payload)) {
                        byte index = payload[0];
                        DebugLogger.info("index: " + index);
                        ArrayList values = TransferHelper.parseValues(payload);
                        values.remove(0);
                        ((HashMap) cache.quaternary).put((int) index, values);
                        DebugLogger.info("parseTimingHreatRate: " + (3 == index));
                        if (3 == index) {
                            series = cache.buildHeartRateInfo(1);
                        } else if (7 == index) {
                            series = cache.buildHeartRateInfo(2);
                        } else {
                            byte[] command = DebugLogger.buildPacket(53, new byte[]{(byte) (index + 1)});
                            PacketQueue.send(0, false, command);
                        }
                    }
                }
                ResultReporter listener = heartRateListener;
                if (listener != null && series != null) {
                    WatchSession session = listener.session;
                    session.report("heartRateSeries", "sumber=24jam " + WatchSession.formatHeartRate(session, series));
                }
                return;
            }
            case 54: {
                // Each of 20 pages carries a chunk of length - 6 bytes after its index byte,
                // copied into cache.tertiary at index × chunk length; with 72-byte chunks, page 5
                // lands at offset 360. A chunk that would not fit is ignored and no follow-up
                // request is sent. Page 19 parses the whole array, and every other page requests
                // the next one with command 54.
                TransferHelper cache = this.heartRateCache;
                ArrayList values = null;
                synchronized (cache) {
                    if (!DebugLogger.isEmpty(payload)) {
                        byte index = payload[0];
                        int chunkLength = length - 6;
                        int startIndex = chunkLength * index;
                        DebugLogger.info("startIndex: " + startIndex);
                        byte[] daily = (byte[]) cache.tertiary;
                        if (index >= 0 && chunkLength >= 0 && startIndex >= 0
                                && startIndex <= daily.length - chunkLength) {
                            System.arraycopy(payload, 1, daily, startIndex, chunkLength);
                            if (19 == index) {
                                values = TransferHelper.parseValues((byte[]) cache.tertiary);
                            } else {
                                byte[] command = DebugLogger.buildPacket(54, new byte[]{(byte) (index + 1)});
                                PacketQueue.send(0, false, command);
                            }
                        }
                    }
                }
                // The array is first reported as today after clearAfterNow with step 1. It is then
                // reported as yesterday with its first minutesOfDay() + 1 entries zeroed, but only
                // when the list is longer than that count.
                if (values != null) {
                    long todayStart = CommandParserBase.dayStart(0);
                    TransferHelper.clearAfterNow(1, values);
                    HeartRateInfo today = new HeartRateInfo(todayStart, values, 1, true, 1);
                    ResultReporter listener = heartRateListener;
                    if (listener != null) {
                        WatchSession session = listener.session;
                        session.report("heartRateSeries", "sumber=24jam " + WatchSession.formatHeartRate(session, today));
                    }
                    long yesterdayStart = CommandParserBase.dayStart(-1);
                    int elapsed = CommandParserBase.minutesOfDay() + 1;
                    ArrayList yesterdayValues;
                    if (values.size() <= elapsed) {
                        yesterdayValues = null;
                    } else {
                        yesterdayValues = new ArrayList<>(values);
                        for (int i = 0; i < elapsed; i++) {
                            yesterdayValues.set(i, 0);
                        }
                    }
                    HeartRateInfo yesterday = yesterdayValues == null
                            ? null : new HeartRateInfo(yesterdayStart, yesterdayValues, 1, true, 2);
                    ResultReporter reporter = heartRateListener;
                    if (reporter != null && yesterday != null) {
                        WatchSession session = reporter.session;
                        session.report("heartRateSeries", "sumber=24jam " + WatchSession.formatHeartRate(session, yesterday));
                    }
                }
                return;
            }
            case 55: {
                ArrayList movements;
                // Exactly 72 bytes hold three 24-byte records. Each has start and end times in
                // seconds at 0 and 4, a valid time at 8-9, a type at 11, steps at 12, distance at
                // 16 and calories at 20-21. Any other length reports size=0 with null data.
                if (!DebugLogger.isEmpty(payload) && payloadLength == 72) {
                    int recordLength = payloadLength / 3;
                    byte[] record = new byte[recordLength];
                    movements = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        System.arraycopy(payload, recordLength * i, record, 0, recordLength);
                        DebugLogger.debug("heart rate data: " + DebugLogger.toHex(record));
                        byte[] word = new byte[4];
                        System.arraycopy(record, 0, word, 0, 4);
                        long startTime = WatchTime.toLocalTime(DebugLogger.readUInt32(word) * 1000L);
                        System.arraycopy(record, 4, word, 0, 4);
                        long endTime = WatchTime.toLocalTime(DebugLogger.readUInt32(word) * 1000L);
                        int duration = DebugLogger.combineBytes(record[9], record[8]);
                        int movementType = record[11] & 0xff;
                        System.arraycopy(record, 12, word, 0, 4);
                        int steps = (int) DebugLogger.readUInt32(word);
                        System.arraycopy(record, 16, word, 0, 4);
                        int distance = (int) DebugLogger.readUInt32(word);
                        int calories = DebugLogger.combineBytes(record[21], record[20]);
                        MovementHeartRateInfo movement = new MovementHeartRateInfo();
                        movement.type = movementType;
                        movement.startTime = startTime;
                        movement.endTime = endTime;
                        movement.validTime = duration;
                        movement.steps = steps;
                        movement.distance = distance;
                        movement.calories = calories;
                        movements.add(movement);
                    }
                } else {
                    movements = null;
                }
                ResultReporter listener = heartRateListener;
                if (listener != null) {
                    listener.session.report("queryMovementHeartRate", "size=" + (movements == null ? 0 : movements.size()) + " data=" + movements);
                }
                return;
            }
            case -120:
            case 87:
            case 116:
            case 36:
            case 101:
            case 102:
            case 103:
            case 111:
            case -78:
            case -15:
            case -12:
                return;
            default:
                DebugLogger.debug("default cmd: " + cmd);
                return;
        }
    }

    /**
     * Assembles heart-rate measurement series that arrive in several packets, for three slots. The
     * high nibble of byte 0 picks the slot (0x00, 0x10 and 0x20 give 1, 2 and 3), so byte 17
     * belongs to slot 2. A first packet resets the slot's list and stores its start time. First
     * and middle packets append values and are acknowledged with command 52 carrying the slot
     * byte, and the last packet reports the list collected so far.
     */
    private void handleMeasureHeartRate(byte[] payload, int payloadLength, int length) {
        TransferHelper cache = this.heartRateCache;
        HeartRateInfo series = null;
        if (!DebugLogger.isEmpty(payload)) {
            int packetType = payload[0] & 0xff;
            int slotIndex = 32 <= packetType ? 3 : 16 <= packetType ? 2 : 1;
            HashMap segments = (HashMap) cache.primary;
            byte slot = CommandSender.heartRateTypeByte(slotIndex);
            List values = (List) segments.get((int) slot);
            if (values == null) {
                values = new ArrayList<>();
            }
            HashMap startTimes = (HashMap) cache.secondary;
            byte[] body;
            boolean append = true;
            // low nibble: 0 first packet, 1 middle packet, 2 last packet
            switch (packetType) {
                case 0:
                case 16:
                case 32: {
                    // A first packet needs 5 bytes: the type and a 4-byte start time in seconds,
                    // stored in milliseconds. Its values follow from byte 5.
                    if (payloadLength < 5) {
                        append = false;
                        body = null;
                        break;
                    }
                    values.clear();
                    byte[] word = new byte[4];
                    System.arraycopy(payload, 1, word, 0, 4);
                    startTimes.put((int) slot, DebugLogger.readUInt32(word) * 1000L);
                    int bodyLength = length - 10;
                    body = new byte[bodyLength];
                    System.arraycopy(payload, 5, body, 0, bodyLength);
                    break;
                }
                case 1:
                case 17:
                case 33: {
                    int bodyLength = length - 6;
                    body = new byte[bodyLength];
                    System.arraycopy(payload, 1, body, 0, bodyLength);
                    break;
                }
                case 2:
                case 18:
                case 34: {
                    append = false;
                    body = null;
                    Long start = (Long) startTimes.get((int) slot);
                    if (start != null) {
                        long startTime = start;
                        // A leading value of 0 or less is dropped before the report. Nothing is
                        // reported when no start time was stored for the slot or the list is
                        // empty.
                        if (values.size() >= 1) {
                            if (((Integer) values.get(0)).intValue() <= 0) {
                                values.remove(0);
                            }
                            series = new HeartRateInfo(WatchTime.toLocalTime(startTime), values, 1, false, 0);
                        }
                    }
                    break;
                }
                default:
                    body = null;
                    break;
            }
            if (append) {
                values.addAll(TransferHelper.parseValues(body));
                segments.put((int) slot, values);
                byte[] command = DebugLogger.buildPacket(52, new byte[]{slot});
                PacketQueue.send(0, false, command);
            }
        }
        ResultReporter listener = heartRateListener;
        if (listener != null && series != null) {
            // The slot is worked out again from byte 0, so the report names which of the three
            // slots finished.
            int packetType = payload[0] & 0xff;
            int slotIndex;
            if (32 <= packetType) {
                slotIndex = 3;
            } else if (16 <= packetType) {
                slotIndex = 2;
            } else {
                slotIndex = 1;
            }
            StringBuilder builder = new StringBuilder("sumber=measureComplete/")
                    .append(slotIndex != 1
                    ? slotIndex != 2
                    ? slotIndex != 3 ? "null" : "THIRD_HEART_RATE"
                    : "SECOND_HEART_RATE"
                    : "FIRST_HEART_RATE").append(" ");
            WatchSession session = listener.session;
            session.report("heartRateSeries", builder.append(WatchSession.formatHeartRate(session, series)).toString());
        }
    }

    /**
     * Byte 0 picks the setting: 0 device info, 1 the transfer package length, 2 Jieli watch-face
     * info and 3 rename support. Type 4 and unknown types are ignored.
     */
    private void handleDeviceSettings(byte[] payload, int payloadLength, int length) {
        if (DebugLogger.isEmpty(payload)) {
            return;
        }
        byte type = payload[0];
        switch (type) {
            case 0:
                if (deviceInfoListener != null) {
                    DeviceInfo info;
                    // Device info needs 7 bytes: a 3-character firmware type, the MCU platform and
                    // the chip id, then a feature value. The feature takes two bytes when more
                    // than one byte follows, and one unsigned byte otherwise.
                    if (!DebugLogger.isEmpty(payload) && payloadLength >= 7) {
                        byte[] typeBytes = new byte[3];
                        System.arraycopy(payload, 1, typeBytes, 0, 3);
                        String firmwareType = new String(typeBytes);
                        byte mcuPlatform = payload[4];
                        byte chipId = payload[5];
                        int featureLength = length - 11;
                        byte[] featureBytes = new byte[featureLength];
                        System.arraycopy(payload, 6, featureBytes, 0, featureLength);
                        int feature = 1 < featureLength ? DebugLogger.combineBytes(featureBytes[1], featureBytes[0])
                                : featureBytes[0] & 0xff;
                        info = new DeviceInfo();
                        info.firmwareType = firmwareType;
                        info.mcuPlatform = mcuPlatform;
                        info.chipId = chipId;
                        info.feature = feature;
                    } else {
                        info = null;
                    }
                    if (info != null) {
                        deviceInfoListener.session.report("queryDeviceInfo",
                                "firmwareType=" + info.firmwareType + " mcuPlatform=" + info.mcuPlatform + " chipId="
                                + info.chipId + " feature=" + info.feature);
                    }
                }
                return;
            case 1:
                if (3 <= payloadLength) {
                    // The package length sets how the current transfer is cut into packages:
                    // packageCount is data length / packageLength + 1, so 1000 bytes in 244-byte
                    // packages give 4 + 1 = 5.
                    int packageLength = DebugLogger.combineBytes(payload[2], payload[1]);
                    CommandSender.logValue("onPackageLength: ", packageLength);
                    BackgroundTransInitiator task = BackgroundTasks.instance.current;
                    if (task != null) {
                        task.packageLength = packageLength;
                        task.packageCount = task.data.length / packageLength + 1;
                    }
                }
                return;
            case 2: {
                CallbackRegisterTask listener = this.jieliWatchFaceInfoListener;
                if (listener != null && 3 <= payloadLength) {
                    JieliWatchFaceInfo info = new JieliWatchFaceInfo();
                    info.apiVersion = payload[1];
                    info.feature = payload[2];
                    listener.session.report("queryJieliWatchFaceInfo", String.valueOf(info));
                }
                return;
            }
            case 3: {
                CallbackRegisterTask listener = this.deviceRenameListener;
                if (listener != null && 3 <= payloadLength) {
                    byte supported = payload[2];
                    listener.session.report("querySupportDeviceRename", String.valueOf(supported));
                }
                return;
            }
            case 4:
                return;
            default:
                return;
        }
    }

    /**
     * Byte 0 picks the health feature: 16 daily goals, 17 stress, 20 message list, 21 the new
     * alarm list, 22 new HRV and 26 breath rate; 18 and other values are ignored. Replies under
     * two bytes are dropped.
     */
    private void handleHealthCommand(byte[] payload, int payloadLength) {
        if (payloadLength < 2) {
            return;
        }
        switch (payload[0]) {
            case 16:
                if (payload[1] == 0) {
                    CallbackRegisterTask listener = this.dailyGoalsListener;
                    if (listener != null) {
                        TimeSpanRecord goals = DataParser.parseDailyGoals(payload);
                        listener.session.report("queryDailyGoals", String.valueOf(goals));
                    }
                }
                return;
            case 17: {
                ResultReporter listener = stressListener;
                if (listener == null) {
                    return;
                }
                WatchSession session = listener.session;
                switch (payload[1]) {
                    case 0:
                        session.report("startMeasureStress", String.valueOf(payload[2]));
                        return;
                    case 1:
                        session.report("queryTimingStressState", String.valueOf(payload[2] > 0));
                        session.cancelTimeout("enableTimingStress");
                        session.cancelTimeout("disableTimingStress");
                        return;
                    case 2: {
                        List records;
                        // History records are 5 bytes from offset 3, a value then a 4-byte time in
                        // seconds, so only lengths of 5n + 3 are accepted and 13 bytes give two
                        // records. The new-HRV and breath-rate histories use the same layout.
                        if (payloadLength % 5 != 3) {
                            records = null;
                        } else {
                            ArrayList list = new ArrayList<>();
                            byte[] word = new byte[4];
                            for (int i = 3; i < payloadLength; i += 5) {
                                System.arraycopy(payload, i + 1, word, 0, 4);
                                long time = WatchTime.toLocalTime(DebugLogger.readUInt32(word) * 1000L);
                                HistoryStressInfo record = new HistoryStressInfo();
                                record.date = new Date(time);
                                record.stress = payload[i];
                                list.add(record);
                            }
                            records = list;
                        }
                        StringBuilder builder = new StringBuilder();
                        if (records != null) {
                            for (HistoryStressInfo record : (List<HistoryStressInfo>) records) {
                                if (record != null) {
                                    Date time = record.date;
                                    if (builder.length() > 0) {
                                        builder.append(',');
                                    }
                                    builder.append(time.getTime());
                                    builder.append(':');
                                    builder.append(record.stress);
                                }
                            }
                        }
                        session.report("queryHistoryStress", new StringBuilder("size=")
                                .append(records == null ? 0 : records.size()).append(" items=[")
                                .append(builder).append("]").toString());
                        return;
                    }
                    case 3: {
                        ListInfo stress;
                        // A stress series needs 50 bytes. A byte 2 of 0 means today and 1
                        // yesterday, and other values give no series. For today, slots after the
                        // current half-hour are zeroed but the current slot is kept: if
                        // minutesOfDay() returns 620, current is 20 and slots 0-20 keep their
                        // values.
                        if (payloadLength >= 50) {
                            byte mode = payload[2];
                            int dayType;
                            if (mode == 0) {
                                dayType = 1;
                            } else if (mode == 1) {
                                dayType = 2;
                            } else {
                                dayType = 0;
                            }
                            if (dayType != 0) {
                                ArrayList values = new ArrayList<>();
                                for (int i = 3; i < payloadLength; i++) {
                                    values.add(Integer.valueOf(payload[i] & 0xff));
                                }
                                if (dayType == 1) {
                                    int current = CommandParserBase.minutesOfDay() / 30;
                                    DebugLogger.info("filterTodayStressList index: " + current);
                                    ArrayList filtered = new ArrayList<>();
                                    for (int i = 0; i < values.size(); i++) {
                                        filtered.add(i <= current ? (Integer) values.get(i) : Integer.valueOf(0));
                                    }
                                    values = filtered;
                                }
                                stress = new ListInfo(7);
                                stress.value = dayType;
                                stress.list = values;
                            } else {
                                stress = null;
                            }
                        } else {
                            stress = null;
                        }
                        StringBuilder builder = new StringBuilder();
                        if (stress != null) {
                            for (Integer value : (ArrayList<Integer>) stress.list) {
                                if (builder.length() > 0) {
                                    builder.append(',');
                                }
                                builder.append(value == null ? 0 : value.intValue());
                            }
                        }
                        String dayName = stress != null && stress.value == 2 ? "YESTERDAY" : "TODAY";
                        session.report("stressSeries", new StringBuilder("hari=").append(dayName).append(" values=[")
                                .append(builder).append("]").toString());
                        return;
                    }
                    case 4:
                        session.report("querySupportStress", String.valueOf(payload[2] > 0));
                        return;
                    default:
                        return;
                }
            }
            case 18:
                if (payloadLength >= 3) {
                    byte value = payload[2];
                }
                return;
            case 20: {
                CallbackRegisterTask listener = messageListListener;
                if (listener != null) {
                    ArrayList messages = new ArrayList<>();
                    for (int i = 3; i < payloadLength; i++) {
                        // Message ids are read unsigned from byte 3 on.
                        messages.add(Integer.valueOf(payload[i] & 0xff));
                    }
                    listener.session.report("queryMessageList", String.valueOf(messages));
                }
                return;
            }
            case 21:
                // New-format alarms are parsed from offset 3. They use the same kind-based report
                // name as handleAlarmList, with a [new] prefix added to the text.
                if (alarmListener != null) {
                    List alarms;
                    if (!DebugLogger.isEmpty(payload) && payloadLength > 3) {
                        alarms = DataParser.parseAlarms(3, true, payload);
                    } else {
                        alarms = null;
                    }
                    ResultReporter listener = alarmListener;
                    String text = new StringBuilder("[new] size=").append(alarms == null ? 0 : alarms.size())
                            .append(" data=").append(alarms).toString();
                    switch (listener.kind) {
                        case 22:
                            listener.session.report("queryAllAlarm", text);
                            break;
                        default:
                            listener.session.report("queryAllNewAlarm", text);
                            break;
                    }
                }
                return;
            case 22: {
                ResultReporter listener = newHrvListener;
                if (listener != null && payloadLength >= 3) {
                    WatchSession session = listener.session;
                    // Command 0 is a live value read unsigned, 2 the history in the 5n + 3 layout
                    // and 4 the support flag; all need at least 3 bytes.
                    byte command = payload[1];
                    if (command == 0) {
                        session.report("startMeasureNewHrv", String.valueOf(payload[2] & 0xff));
                    } else if (command == 2) {
                        List records;
                        if (payloadLength % 5 != 3) {
                            records = null;
                        } else {
                            ArrayList list = new ArrayList<>();
                            byte[] word = new byte[4];
                            for (int i = 3; i < payloadLength; i += 5) {
                                int value = payload[i] & 0xff;
                                System.arraycopy(payload, i + 1, word, 0, 4);
                                long time = WatchTime.toLocalTime(DebugLogger.readUInt32(word) * 1000L);
                                HistoryHrvInfo record = new HistoryHrvInfo();
                                record.date = new Date(time);
                                record.hrv = value;
                                list.add(record);
                            }
                            records = list;
                        }
                        StringBuilder builder = new StringBuilder();
                        if (records != null) {
                            for (HistoryHrvInfo record : (List<HistoryHrvInfo>) records) {
                                if (record != null) {
                                    Date time = record.date;
                                    if (builder.length() > 0) {
                                        builder.append(',');
                                    }
                                    builder.append(time.getTime());
                                    builder.append(':');
                                    builder.append(record.hrv);
                                }
                            }
                        }
                        session.report("queryHistoryNewHrv", new StringBuilder("size=")
                                .append(records == null ? 0 : records.size()).append(" items=[")
                                .append(builder).append("]").toString());
                    } else if (command == 4) {
                        session.report("querySupportNewHrv", String.valueOf(payload[2] > 0));
                    }
                }
                return;
            }
            case 26: {
                ResultReporter listener = breathRateListener;
                if (listener == null) {
                    return;
                }
                WatchSession session = listener.session;
                switch (payload[1]) {
                    case 0:
                        session.report("breathRate", String.valueOf(payload[2]));
                        return;
                    case 1:
                        session.report("queryTimingBreathRateState", String.valueOf(payload[2] == 0));
                        session.cancelTimeout("enableTimingBreathRate");
                        session.cancelTimeout("disableTimingBreathRate");
                        return;
                    case 2: {
                        List records;
                        if (payloadLength % 5 != 3) {
                            records = null;
                        } else {
                            ArrayList list = new ArrayList<>();
                            byte[] word = new byte[4];
                            for (int i = 3; i < payloadLength; i += 5) {
                                int value = payload[i] & 0xff;
                                System.arraycopy(payload, i + 1, word, 0, 4);
                                long time = WatchTime.toLocalTime(DebugLogger.readUInt32(word) * 1000L);
                                HistoryBreathRateInfo record = new HistoryBreathRateInfo();
                                record.date = new Date(time);
                                record.breathRate = value;
                                list.add(record);
                            }
                            records = list;
                        }
                        StringBuilder builder = new StringBuilder();
                        if (records != null) {
                            for (HistoryBreathRateInfo record : (List<HistoryBreathRateInfo>) records) {
                                if (record != null) {
                                    Date time = record.date;
                                    if (builder.length() > 0) {
                                        builder.append(',');
                                    }
                                    builder.append(time.getTime());
                                    builder.append(':');
                                    builder.append(record.breathRate);
                                }
                            }
                        }
                        session.report("queryHistoryBreathRate", new StringBuilder("size=")
                                .append(records == null ? 0 : records.size()).append(" items=[")
                                .append(builder).append("]").toString());
                        return;
                    }
                    case 3: {
                        ListInfo breath;
                        int dayType;
                        // A breath-rate series needs 48 bytes and a day byte at 2 that toDayType
                        // maps to nonzero; values from byte 3 on are kept signed. Otherwise the
                        // report is an empty TODAY series.
                        if (!DebugLogger.isEmpty(payload) && payloadLength >= 48
                                && (dayType = CommandSender.toDayType(payload[2])) != 0) {
                            ArrayList values = new ArrayList<>();
                            for (int i = 3; i < payloadLength; i++) {
                                values.add(Integer.valueOf(payload[i]));
                            }
                            breath = new ListInfo(0);
                            breath.value = dayType;
                            breath.list = values;
                        } else {
                            breath = null;
                        }
                        String text;
                        if (breath == null) {
                            text = "hari=TODAY values=[]";
                        } else {
                            text = "hari=" + CommandSender.historyDayName(breath.value) + " "
                                    + WatchSession.formatSeries(0L, 0, breath.list);
                        }
                        session.report("breathRateSeries", text);
                        return;
                    }
                    default:
                        return;
                }
            }
            default:
                return;
        }
    }

    public final void handleSosAlert() {
        SessionAction listener = sosAlertListener;
        if (listener != null) {
            listener.session.report("sosAlert", "");
        }
    }

    /**
     * Decodes the step goal, reporting 0 for replies under 2 bytes. Two bytes are read low byte
     * first: 10 27 gives 0x2710 = 10000. Four bytes where byte 2 or 3 is zero are read as a 3-byte
     * little-endian value from bytes 0-2, so 10 27 00 00 also gives 10000. Other forms are read
     * big-endian from bytes 1-3, so 00 00 27 10 gives 10000 as well.
     */
    public final void handleGoalStep(byte[] data) {
        int goal = 0;
        if (!DebugLogger.isEmpty(data) && data.length >= 2) {
            int low;
            int high;
            if (data.length == 2) {
                low = data[0] & 0xff;
                high = data[1] << 8 & 0xff00;
                goal = low | high;
            } else if (data.length == 4) {
                byte highByte = data[2];
                if (highByte == 0 || data[3] == 0) {
                    int lowByte = data[0] & 0xff;
                    goal = data[1] << 8 & 0xff00 | lowByte | highByte << 24 >>> 8;
                } else {
                    low = data[3] & 0xff | data[2] << 8 & 0xff00;
                    high = data[1] << 24 >>> 8;
                    goal = low | high;
                }
            } else {
                low = data[3] & 0xff | data[2] << 8 & 0xff00;
                high = data[1] << 24 >>> 8;
                goal = low | high;
            }
        }
        CallbackRegisterTask listener = goalStepListener;
        if (listener != null) {
            listener.session.report("queryGoalStep", String.valueOf(goal));
        }
    }

    public final void handleSedentaryReminder(byte[] data) {
        // An empty reply, or any first byte other than 1, reports false.
        boolean enabled = !DebugLogger.isEmpty(data) && data[0] == 1;
        CallbackRegisterTask listener = sedentaryListener;
        if (listener != null) {
            listener.session.report("querySedentaryReminder", String.valueOf(enabled));
        }
    }
}
