package com.sms.nice.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import com.android.internal.telephony.msim.ITelephonyMSim;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import org.robolectric.RuntimeEnvironment;

import com.sms.nice.device.MSimPhoneService;
import com.sms.nice.dualsim.log.BrandList;
import com.sms.nice.sim.DefaultSimSender;
import com.sms.nice.sim.GeminiSimDetector;
import com.sms.nice.sim.GeminiSimInfo;
import com.sms.nice.sim.MSimDetector2;
import com.sms.nice.sim.MSimSimDetector;
import com.sms.nice.sim.MSimSource;
import com.sms.nice.sim.MSimSubIdDetector;
import com.sms.nice.sim.MSimSupport;
import com.sms.nice.sim.MSimTypeDetector;
import com.sms.nice.sim.MtkDetector;
import com.sms.nice.sim.MultiSimProvider;
import com.sms.nice.sim.MultiSimSmsSender;
import com.sms.nice.sim.MultiSimSupport;
import com.sms.nice.sim.QualcommDualSimSender;
import com.sms.nice.sim.SamsungSimSmsSender;
import com.sms.nice.sim.SecondarySlotSimDetector;
import com.sms.nice.sim.SimIdProvider;
import com.sms.nice.sim.SimInfo;
import com.sms.nice.sim.SimSlotSmsSender;
import com.sms.nice.sim.StockSimProvider;
import com.sms.nice.sim.SubscriptionSimDetector;
import com.sms.nice.sim.SubscriptionSimSupport;
import com.sms.nice.sim.SystemServiceSimSource;
import com.sms.nice.telephony.TelephonyHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetectorFactoryTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TelephonyHelper.appContext = context;
        ReflectionHelpers.setStaticField(DetectorFactory.class, "platform", null);
        ReflectionHelpers.setStaticField(DetectorFactory.class, "model", null);
        ReflectionHelpers.setStaticField(DetectorFactory.class, "initialized", false);
    }

    private void msimDevice(String brand, String model) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(model);
        ShadowBuild.setHardware("qcom");
        ShadowServiceManager.addBinderService("phone_msim", ITelephonyMSim.class, ITelephonyMSim.Stub.asInterface(new MSimPhoneService()));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_enable_dual_sim", true).commit();
    }

    private static ArrayList<String> parts(String text) {
        return new ArrayList<>(Arrays.asList(text));
    }

    @Test
    public void plainDeviceIsSingleSimAndSendsThroughSmsManager() {
        DetectorFactory.init(context);
        assertNull(DetectorFactory.getDetector(context));
        assertFalse(DetectorFactory.isDualSim());

        BrandList.getInstance().sendViaDefault(0, "5550100", null, parts("hello"), null, null);
        assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void msimDeviceHasTwoUsableSlotsAndSendsOnSlotTwo() {
        msimDevice("ZTE", "ZTE V956");
        DetectorFactory.init(context);
        SimInfo sim = DetectorFactory.getDetector(context);

        assertTrue(sim instanceof QualcommDualSimSender);
        assertTrue(DetectorFactory.getModelDualSim() instanceof MSimSubIdDetector);
        assertTrue(DetectorFactory.isDualSim(context) && DetectorFactory.isDualSim());
        assertTrue(sim.isSimSlotUsable(0) && sim.isSimSlotUsable(1));
        assertEquals("sim_id", sim.getSimIdColumn());
        SmsMessage incoming = SmsMessage.createFromPdu(hex("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07"), "3gpp");
        assertEquals(0, sim.getSimSlotOfMessage(incoming));
        assertEquals(2, DetectorFactory.getInstance().resolveSlot(context, 1));

        sim.sendMultipartMessage(1, "5550102", null, parts("on sim 2"), new ArrayList<>(), new ArrayList<>());
        assertEquals("5550102", shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void aSendTheDeviceCannotMakeIsReportedAsFailed() {
        // this device has none of the vendor send methods these helpers call
        SimInfo[] senders = {new GeminiSimDetector(), new MSimSimDetector(), new SubscriptionSimDetector(),
                new SystemServiceSimSource(), new MSimSource(), new GeminiSimInfo(), new MSimDetector2(),
                new MSimTypeDetector(), new SecondarySlotSimDetector(), new MSimSupport(), new MtkDetector(),
                new StockSimProvider(), new DefaultSimSender(), new MultiSimProvider(), new SimIdProvider(),
                new SubscriptionSimSupport(), new SimSlotSmsSender(), new SamsungSimSmsSender(),
                new MultiSimSupport(), new MultiSimSmsSender(), new QualcommDualSimSender()};
        for (SimInfo sim : senders) {
            assertEquals(sim.getClass().getSimpleName(), -1,
                    sim.sendMultipartMessage(1, "5550103", null, parts("lost"), new ArrayList<>(), new ArrayList<>()));
        }
    }

    @Test
    public void brandAndModelPickTheDetector() {
        assertEquals("MSimSubIdDetector", detectedOn("huawei", "G610"));
        setUp();
        assertEquals("MSimDetector", detectedOn("unknown", "M35C"));
        setUp();
        assertNull(detectedOn("bird", "any"));
    }

    private String detectedOn(String brand, String model) {
        msimDevice(brand, model);
        DetectorFactory.getDualSimOrInit(context, true);
        SimInfo sim = DetectorFactory.getModelDualSim();
        return sim == null ? null : sim.getClass().getSimpleName();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
