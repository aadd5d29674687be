/*
 * Lets callers query and change per-slot telephony state across processes over Binder, with a
 * server-side Stub that unpacks calls and a client-side Proxy that packs them. Stub.asInterface
 * returns the in-process implementation when the binder has one, and otherwise wraps the binder in
 * a Proxy. Each Proxy method writes the descriptor token and its arguments, sends them under a
 * fixed code, then reads an exception header and the result. Stub.onTransact reads the same
 * arguments in the same order, calls the implementation and writes the reply, so codes and
 * argument order must match on both sides.
 */
package com.android.internal.telephony.msim;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException because a call may cross a process boundary. The
 * declarations at the bottom run in the same order as transaction codes 1 to 47. The codes
 * themselves are literals in the Stub and the Proxy, so moving a declaration changes nothing on
 * the wire.
 */
public interface ITelephonyMSim extends IInterface
{
    /**
     * Server half of the contract. A concrete subclass implements every interface method, and the
     * Binder runtime hands each incoming transaction to onTransact, which turns it back into one
     * of those calls.
     */
    public static abstract class Stub extends Binder implements ITelephonyMSim
    {

        /**
         * Converts a raw IBinder into this interface. The returned object may be the
         * implementation itself or a Proxy, and callers use both the same way.
         */
        public static ITelephonyMSim asInterface(IBinder ibinder)
        {
            Object obj;
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if(ibinder == null)
            {
                obj = null;
            } else
            {
                // queryLocalInterface returns an object only when the binder lives in this process
                // with this exact descriptor attached. The string must match the one written by
                // every Proxy call and checked in onTransact.
                IInterface iinterface = ibinder.queryLocalInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // The type check guards the cast. When it fails, a fresh Proxy is built on each
                // call, because nothing here caches one.
                if(iinterface != null && (iinterface instanceof ITelephonyMSim))
                    obj = (ITelephonyMSim)iinterface;
                else
                    obj = new Proxy(ibinder);
            }
            return ((ITelephonyMSim) (obj));
        }

        /**
         * Dispatches one transaction. i is the code chosen by the Proxy, parcel holds the request
         * and parcel1 receives the reply. j, the flags word, is not read by any case.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            // flag is never reassigned, so each numbered case reports the transaction as handled,
            // and every `flag ? 1 : 0` below evaluates to 1.
            boolean flag = true;
            switch(i)
            {
            default:
                // Codes not listed go to Binder's own handling, which returns false for codes it
                // does not know, telling the sender nothing was dispatched.
                return super.onTransact(i, parcel, parcel1, j);

            // interface descriptor query
            case 1598968902:
                // This case writes the descriptor string without reading any token from the
                // request, unlike each numbered case, so it answers even a caller that has not
                // identified itself.
                parcel1.writeString("com.android.internal.telephony.msim.ITelephonyMSim");
                return flag;

            case 1: // '\001'
                // enforceInterface consumes the token the Proxy wrote first and throws if its
                // descriptor differs, so it must run before any argument is read. Every numbered
                // case starts this way.
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // A void method: after the call returns, the reply holds only the no-exception
                // header, which the Proxy's readException consumes.
                setPreferredSlot(parcel.readInt());
                parcel1.writeNoException();
                return flag;

            case 2: // '\002'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Java evaluates arguments left to right, so the string is read before the int,
                // matching the order in which the Proxy writes them.
                setPreferredSlotFor(parcel.readString(), parcel.readInt());
                parcel1.writeNoException();
                return flag;

            case 3: // '\003'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same shape as code 1: one int argument and nothing after the header.
                clearPreferredSlot(parcel.readInt());
                parcel1.writeNoException();
                return flag;

            case 4: // '\004'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // String then int, the same layout as code 2. Swapping the reads would hand the
                // implementation the wrong values.
                clearPreferredSlotFor(parcel.readString(), parcel.readInt());
                parcel1.writeNoException();
                return flag;

            case 5: // '\005'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // The result goes after the header. The Proxy reads in that order, so writing the
                // int first would make readException misread it.
                int k9 = getSlotByName(parcel.readString());
                parcel1.writeNoException();
                parcel1.writeInt(k9);
                return flag;

            case 6: // '\006'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Booleans travel as ints: true becomes 1 and false becomes 0, and the Proxy
                // treats any nonzero value as true.
                boolean flag44 = isMultiSimEnabled();
                parcel1.writeNoException();
                int k8;
                if(flag44)
                    k8 = 1;
                else
                    k8 = 0;
                parcel1.writeInt(k8);
                return flag;

            case 7: // '\007'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Takes a string and returns an int, the same layout as code 5.
                int j8 = getCountByName(parcel.readString());
                parcel1.writeNoException();
                parcel1.writeInt(j8);
                return flag;

            case 8: // '\b'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // No argument is read after the token, matching the Proxy, which writes nothing
                // else.
                boolean flag43 = isSimReady();
                parcel1.writeNoException();
                int i8;
                if(flag43)
                    i8 = 1;
                else
                    i8 = 0;
                parcel1.writeInt(i8);
                return flag;

            case 9: // '\t'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Example: hasSimAt(1) arrives as the int 1. A true result leaves the reply
                // holding the header followed by 1.
                boolean flag42 = hasSimAt(parcel.readInt());
                parcel1.writeNoException();
                int h8;
                if(flag42)
                    h8 = 1;
                else
                    h8 = 0;
                parcel1.writeInt(h8);
                return flag;

            case 10: // '\n'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // The int result is passed back unchanged; this layer attaches no meaning to its
                // value.
                int k7 = getPhoneTypeForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(k7);
                return flag;

            case 11: // '\013'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // One int in, one int out, with the result written after the header.
                int j7 = getStateForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(j7);
                return flag;

            case 12: // '\f'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same layout as code 11, under its own code.
                int i7 = getNetworkTypeForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(i7);
                return flag;

            case 13: // '\r'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same layout again. Only the code tells this call apart from codes 10 to 12.
                int h7 = getCallStateForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(h7);
                return flag;

            case 14: // '\016'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // A String result is written with writeString, which also accepts null, and the
                // Proxy reads it back with readString.
                String s = getLineNumberForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeString(s);
                return flag;

            case 15: // '\017'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // A nullable Parcelable result is framed with a presence marker: 1 followed by the
                // Bundle's contents, or a bare 0 for null.
                Bundle bundle = getSlotBundle(parcel.readInt());
                parcel1.writeNoException();
                if(bundle != null)
                {
                    parcel1.writeInt(flag ? 1 : 0);
                    // The flags argument evaluates to 1, the value of
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking this as a return value
                    // being written.
                    bundle.writeToParcel(parcel1, flag ? 1 : 0);
                } else
                {
                    // No contents follow the 0, so the Proxy must stop reading after the marker.
                    parcel1.writeInt(0);
                }
                return flag;

            case 16: // '\020'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Takes no argument; the count comes straight from the implementation.
                int l6 = getActivePhoneCount();
                parcel1.writeNoException();
                parcel1.writeInt(l6);
                return flag;

            case 17: // '\021'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // No argument and an int result, the same layout as code 16.
                int k6 = getDefaultSlot();
                parcel1.writeNoException();
                parcel1.writeInt(k6);
                return flag;

            case 18: // '\022'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same no-argument, int-result layout.
                int j6 = getNetworkModeCount();
                parcel1.writeNoException();
                parcel1.writeInt(j6);
                return flag;

            case 19: // '\023'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Slot int in, int out; the value is not checked or scaled here.
                int i6 = getSignalForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(i6);
                return flag;

            case 20: // '\024'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same per-slot int layout as code 19.
                int h6 = getDataStateForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(h6);
                return flag;

            case 21: // '\025'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same per-slot int layout again.
                int k5 = getRadioStateForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(k5);
                return flag;

            case 22: // '\026'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // No argument and an int result.
                int j5 = getCallStateCount();
                parcel1.writeNoException();
                parcel1.writeInt(j5);
                return flag;

            case 23: // '\027'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same as code 22, under its own code.
                int i5 = getRadioStateCount();
                parcel1.writeNoException();
                parcel1.writeInt(i5);
                return flag;

            case 24: // '\030'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // The slot int comes in and the implementation's int goes back unchanged.
                int h5 = getSubIdForSlot(parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(h5);
                return flag;

            case 25: // '\031'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Example: hasFeatureForSlot("x", 2) arrives as the string and then the int 2.
                // Left-to-right argument evaluation reads them in that order, matching the Proxy.
                boolean flag31 = hasFeatureForSlot(parcel.readString(), parcel.readInt());
                parcel1.writeNoException();
                int g5;
                // Both branches yield 0 or 1 because flag is true; the Proxy only checks for
                // nonzero.
                if(flag31)
                    g5 = flag ? 1 : 0;
                else
                    g5 = 0;
                parcel1.writeInt(g5);
                return flag;

            case 26: // '\032'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Slot int in, boolean out as 0 or 1.
                boolean flag30 = isRadioOnForSlot(parcel.readInt());
                parcel1.writeNoException();
                int f5;
                if(flag30)
                    f5 = flag ? 1 : 0;
                else
                    f5 = 0;
                parcel1.writeInt(f5);
                return flag;

            case 27: // '\033'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Takes no argument and returns one boolean encoded as an int.
                boolean flag29 = isVoiceCallActive();
                parcel1.writeNoException();
                int e5;
                if(flag29)
                    e5 = flag ? 1 : 0;
                else
                    e5 = 0;
                parcel1.writeInt(e5);
                return flag;

            case 28: // '\034'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Per-slot boolean, the same layout as code 26.
                boolean flag28 = isIdleForSlot(parcel.readInt());
                parcel1.writeNoException();
                int d5;
                if(flag28)
                    d5 = flag ? 1 : 0;
                else
                    d5 = 0;
                parcel1.writeInt(d5);
                return flag;

            case 29: // '\035'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same per-slot boolean layout.
                boolean flag27 = isOffhookForSlot(parcel.readInt());
                parcel1.writeNoException();
                int c5;
                if(flag27)
                    c5 = flag ? 1 : 0;
                else
                    c5 = 0;
                parcel1.writeInt(c5);
                return flag;

            case 30: // '\036'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same per-slot boolean layout, under code 30.
                boolean flag26 = isRingingForSlot(parcel.readInt());
                parcel1.writeNoException();
                int b5;
                if(flag26)
                    b5 = flag ? 1 : 0;
                else
                    b5 = 0;
                parcel1.writeInt(b5);
                return flag;

            case 31: // '\037'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same per-slot boolean layout, under code 31.
                boolean flag25 = isSimPresentForSlot(parcel.readInt());
                parcel1.writeNoException();
                int a5;
                if(flag25)
                    a5 = flag ? 1 : 0;
                else
                    a5 = 0;
                parcel1.writeInt(a5);
                return flag;

            case 32: // ' '
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Per-slot boolean. Code 34 answers the no-argument form.
                boolean flag24 = isNetworkRoamingForSlot(parcel.readInt());
                parcel1.writeNoException();
                int z4;
                if(flag24)
                    z4 = flag ? 1 : 0;
                else
                    z4 = 0;
                parcel1.writeInt(z4);
                return flag;

            case 33: // '!'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Per-slot boolean, the same layout as code 32.
                boolean flag23 = isDataConnectedForSlot(parcel.readInt());
                parcel1.writeNoException();
                int y4;
                if(flag23)
                    y4 = flag ? 1 : 0;
                else
                    y4 = 0;
                parcel1.writeInt(y4);
                return flag;

            case 34: // '"'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Reads no slot, unlike code 32, so the Proxy sends only the token.
                boolean flag22 = isAnySimRoaming();
                parcel1.writeNoException();
                int x4;
                if(flag22)
                    x4 = flag ? 1 : 0;
                else
                    x4 = 0;
                parcel1.writeInt(x4);
                return flag;

            case 35: // '#'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Each createByteArray reads a length and then that many bytes, returning null
                // when the writer sent null. The arrays are taken in the order written, first then
                // second.
                int k3 = verifySignature(parcel.createByteArray(), parcel.createByteArray());
                parcel1.writeNoException();
                parcel1.writeInt(k3);
                return flag;

            case 36: // '$'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                boolean flag20;
                boolean flag21;
                boolean flag18;
                // Three booleans arrive as three ints in argument order. Example:
                // setAudioFlags(true, false, true) is sent as 1, 0, 1 and rebuilt here as flag20
                // true, flag21 false, flag18 true.
                if(parcel.readInt() != 0)
                    flag20 = flag;
                else
                    flag20 = false;
                if(parcel.readInt() != 0)
                    flag21 = flag;
                else
                    flag21 = false;
                if(parcel.readInt() != 0)
                    flag18 = flag;
                else
                    flag18 = false;
                // Void: only the header goes back, but the Proxy still waits for it.
                setAudioFlags(flag20, flag21, flag18);
                parcel1.writeNoException();
                return flag;

            case 37: // '%'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Per-slot boolean, encoded as 0 or 1 after the header.
                boolean flag17 = isVoiceRegisteredForSlot(parcel.readInt());
                parcel1.writeNoException();
                int i3;
                if(flag17)
                    i3 = flag ? 1 : 0;
                else
                    i3 = 0;
                parcel1.writeInt(i3);
                return flag;

            case 38: // '&'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
				boolean flag16;
				// The boolean must be read before the slot because the Proxy writes it first.
				// Example: setEnabledForSlot(true, 1) arrives as 1 then 1, so flag16 is true.
				if(parcel.readInt() == 0) flag16 = false; else flag16 = true;
                // The readInt inside this call is the second int of the request and yields the
                // slot.
                boolean flag14 = setEnabledForSlot(flag16, parcel.readInt());
                parcel1.writeNoException();
                int h3;
                if(flag14)
                    h3 = flag ? 1 : 0;
                else
                    h3 = 0;
                parcel1.writeInt(h3);
                return flag;

            case 39: // '\''
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // No argument; a single boolean comes back.
                boolean flag13 = isDataEnabled();
                parcel1.writeNoException();
                int g3;
                if(flag13)
                    g3 = flag ? 1 : 0;
                else
                    g3 = 0;
                parcel1.writeInt(g3);
                return flag;

            case 40: // '('
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
				boolean flag12;
				if(parcel.readInt() == 0) flag12 = false; else flag12 = true;
                // Example: setDataRoamingEnabled(false) arrives as 0, so flag12 is false. The
                // boolean result is returned as 0 or 1.
                boolean flag10 = setDataRoamingEnabled(flag12);
                parcel1.writeNoException();
                int f3;
                if(flag10)
                    f3 = flag ? 1 : 0;
                else
                    f3 = 0;
                parcel1.writeInt(f3);
                return flag;

            case 41: // ')'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // No argument and no result. The call still writes the header, so a remote
                // exception reaches the caller.
                resetModem();
                parcel1.writeNoException();
                return flag;

            case 42: // '*'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // String then int in, boolean out, the same layout as code 25.
                boolean flag9 = isDeviceFeatureSupported(parcel.readString(), parcel.readInt());
                parcel1.writeNoException();
                int e3;
                if(flag9)
                    e3 = flag ? 1 : 0;
                else
                    e3 = 0;
                parcel1.writeInt(e3);
                return flag;

            case 43: // '+'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same argument layout as code 42, but the result is the raw int.
                int k2 = getCodeForFeature(parcel.readString(), parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(k2);
                return flag;

            case 44: // ','
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Two strings and an int, read in call order: first string, second string, then
                // the slot.
                boolean flag7 = hasPermissionForSlot(parcel.readString(), parcel.readString(), parcel.readInt());
                parcel1.writeNoException();
                int j2;
                if(flag7)
                    j2 = flag ? 1 : 0;
                else
                    j2 = 0;
                parcel1.writeInt(j2);
                return flag;

            case 45: // '-'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same argument layout as code 44, but the int result is passed back unchanged.
                int i2 = getValueForSlot(parcel.readString(), parcel.readString(), parcel.readInt());
                parcel1.writeNoException();
                parcel1.writeInt(i2);
                return flag;

            case 46: // '.'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // One int in and nothing out beyond the header.
                setDataEnabledForSlot(parcel.readInt());
                parcel1.writeNoException();
                return flag;

            case 47: // '/'
                parcel.enforceInterface("com.android.internal.telephony.msim.ITelephonyMSim");
                // Same void one-int layout as code 46.
                setRoamingForSlot(parcel.readInt());
                parcel1.writeNoException();
                return flag;
            }
        }

        /**
         * Client half: each method marshals its arguments under the code the Stub expects and
         * blocks until the reply comes back. Only asInterface constructs it.
         */
        private static class Proxy
            implements ITelephonyMSim
        {

            /**
             * Sent as code 40 with the boolean as 0 or 1. The returned boolean is whatever the
             * remote implementation reported.
             */
            public boolean setDataRoamingEnabled(boolean flag)
                throws RemoteException
            {
                // Both Parcels come from a shared pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    // The token must be written first, because the Stub's enforceInterface reads
                    // it before any argument.
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    int i;
                    if(flag)
                        i = 1;
                    else
                        i = 0;
                    parcel.writeInt(i);
                    // Flags 0 makes this a two-way call: transact waits until the remote
                    // onTransact has filled the reply.
                    mRemote.transact(40, parcel, parcel1, 0);
                    // readException reads the header the Stub writes before its result and
                    // rethrows any exception reported by the remote side, so it has to come before
                    // readInt.
                    parcel1.readException();
                    // Any nonzero int counts as true; the Stub sends only 0 or 1.
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    // The result is already copied into a local, so nothing touches the Parcels
                    // after they are recycled.
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Sends only the token under code 17 and returns the int that follows the header.
             */
            public int getDefaultSlot()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int i1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(17, parcel, parcel1, 0);
                    parcel1.readException();
                    i1 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return i1;
            }

            /**
             * Code 18: no argument, int result.
             */
            public int getNetworkModeCount()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int j1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(18, parcel, parcel1, 0);
                    parcel1.readException();
                    j1 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return j1;
            }

            /**
             * Code 22: no argument, int result.
             */
            public int getCallStateCount()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(22, parcel, parcel1, 0);
                    parcel1.readException();
                    k1 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k1;
            }

            /**
             * Code 23: no argument, int result.
             */
            public int getRadioStateCount()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int l1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(23, parcel, parcel1, 0);
                    parcel1.readException();
                    l1 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return l1;
            }

            /**
             * Code 41 carries no argument. It is still a two-way call, so the caller blocks until
             * the remote side returns and sees any exception it raised.
             */
            public void resetModem()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(41, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Writes the string and then the slot, the order in which case 4 reads them.
             */
            public void clearPreferredSlotFor(String s, int j)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeString(s);
                    parcel.writeInt(j);
                    mRemote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 2: string then int, void.
             */
            public void setPreferredSlotFor(String s, int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeString(s);
                    parcel.writeInt(i);
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 3: one int, void.
             */
            public void clearPreferredSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 1: one int, void.
             */
            public void setPreferredSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 5: one string in, one int out.
             */
            public int getSlotByName(String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k2;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeString(s);
                    mRemote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                    k2 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k2;
            }

            /**
             * Code 6: no argument; the boolean is rebuilt from the int reply.
             */
            public boolean isMultiSimEnabled()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(6, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 7: one string in, one int out.
             */
            public int getCountByName(String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k2;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeString(s);
                    mRemote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                    k2 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k2;
            }

            /**
             * Code 8: no argument, boolean reply.
             */
            public boolean isSimReady()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(8, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 9. Example: hasSimAt(0) sends the int 0; a reply int of 1 returns true.
             */
            public boolean hasSimAt(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(9, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 10: slot in, raw int out.
             */
            public int getPhoneTypeForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k2;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(10, parcel, parcel1, 0);
                    parcel1.readException();
                    k2 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k2;
            }

            /**
             * Code 11: slot in, raw int out.
             */
            public int getStateForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k2;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(11, parcel, parcel1, 0);
                    parcel1.readException();
                    k2 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k2;
            }

            /**
             * Code 12: slot in, raw int out.
             */
            public int getNetworkTypeForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k2;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(12, parcel, parcel1, 0);
                    parcel1.readException();
                    k2 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k2;
            }

            /**
             * Code 13: slot in, raw int out.
             */
            public int getCallStateForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k2;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(13, parcel, parcel1, 0);
                    parcel1.readException();
                    k2 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k2;
            }

            /**
             * Code 14: the String result may be null, because readString returns null for a null
             * written by the Stub.
             */
            public String getLineNumberForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                String s2;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(14, parcel, parcel1, 0);
                    parcel1.readException();
                    s2 = parcel1.readString();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return s2;
            }

            /**
             * Code 15. A reply of header, 1 and Bundle contents yields a Bundle built by
             * Bundle.CREATOR from the same Parcel; a reply of header and 0 yields null.
             */
            public Bundle getSlotBundle(int i2)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                Bundle bundle;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i2);
                    mRemote.transact(15, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        bundle = (Bundle)Bundle.CREATOR.createFromParcel(parcel1);
                    else
                        bundle = null;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return bundle;
            }

            /**
             * Code 16: no argument, int result.
             */
            public int getActivePhoneCount()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int j3;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(16, parcel, parcel1, 0);
                    parcel1.readException();
                    j3 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return j3;
            }

            /**
             * Code 19: slot in, raw int out.
             */
            public int getSignalForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k3;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(19, parcel, parcel1, 0);
                    parcel1.readException();
                    k3 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k3;
            }

            /**
             * Code 20: slot in, raw int out.
             */
            public int getDataStateForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k3;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(20, parcel, parcel1, 0);
                    parcel1.readException();
                    k3 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k3;
            }

            /**
             * Code 21: slot in, raw int out.
             */
            public int getRadioStateForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k3;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(21, parcel, parcel1, 0);
                    parcel1.readException();
                    k3 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k3;
            }

            /**
             * Code 24: slot in, raw int out.
             */
            public int getSubIdForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k3;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(24, parcel, parcel1, 0);
                    parcel1.readException();
                    k3 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k3;
            }

            /**
             * Code 25: writes the string before the slot, matching case 25's left-to-right reads.
             */
            public boolean hasFeatureForSlot(String s, int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeString(s);
                    parcel.writeInt(i);
                    mRemote.transact(25, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 26: slot in, boolean out.
             */
            public boolean isRadioOnForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(26, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 27: no argument, boolean out.
             */
            public boolean isVoiceCallActive()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(27, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 28: slot in, boolean out.
             */
            public boolean isIdleForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(28, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 29: slot in, boolean out.
             */
            public boolean isOffhookForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(29, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 30: slot in, boolean out.
             */
            public boolean isRingingForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(30, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 31: slot in, boolean out.
             */
            public boolean isSimPresentForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(31, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 32: slot in, boolean out.
             */
            public boolean isNetworkRoamingForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(32, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 33: slot in, boolean out.
             */
            public boolean isDataConnectedForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(33, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 34: only the token is sent.
             */
            public boolean isAnySimRoaming()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(34, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 35. writeByteArray writes a length and then the bytes, or -1 for a null array,
             * which case 35's createByteArray turns back into null. The first array must be
             * written first.
             */
            public int verifySignature(byte abyte0[], byte abyte1[])
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int j4;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeByteArray(abyte0);
                    parcel.writeByteArray(abyte1);
                    mRemote.transact(35, parcel, parcel1, 0);
                    parcel1.readException();
                    j4 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return j4;
            }

            /**
             * Code 36. Example: setAudioFlags(false, true, false) writes 0, 1, 0 in that order,
             * and case 36 reads the three ints back in the same positions.
             */
            public void setAudioFlags(boolean flag, boolean flag1, boolean flag2)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    int i;
                    int j;
                    int k;
                    if(flag)
                        i = 1;
                    else
                        i = 0;
                    parcel.writeInt(i);
                    if(flag1)
                        j = 1;
                    else
                        j = 0;
                    parcel.writeInt(j);
                    if(flag2)
                        k = 1;
                    else
                        k = 0;
                    parcel.writeInt(k);
                    mRemote.transact(36, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 37: slot in, boolean out.
             */
            public boolean isVoiceRegisteredForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(37, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Code 38: the boolean goes first as 0 or 1 and the slot second, matching the read
             * order in case 38.
             */
            public boolean setEnabledForSlot(boolean flag, int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag3;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    int j;
                    if(flag)
                        j = 1;
                    else
                        j = 0;
                    parcel.writeInt(j);
                    parcel.writeInt(i);
                    mRemote.transact(38, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag3 = true;
                    else
                        flag3 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag3;
            }

            /**
             * Code 39: no argument, boolean out.
             */
            public boolean isDataEnabled()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                boolean flag1;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    mRemote.transact(39, parcel, parcel1, 0);
                    parcel1.readException();
                    if(parcel1.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            /**
             * Returns the wrapped remote binder, so the caller gets the same IBinder that was
             * passed to asInterface.
             */
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Code 44. The reply int is first reduced to j, 0 or 1, and j then to the boolean, so
             * any nonzero reply returns true. If transact or readException throws, the exception
             * propagates and the initial false is never returned.
             */
            public boolean hasPermissionForSlot(String s, String s1, int i)
                throws RemoteException
            {
                boolean flag = false;
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeInt(i);
                    mRemote.transact(44, parcel, parcel1, 0);
                    parcel1.readException();
                    int j;
                    if(parcel1.readInt() != 0)
                        j = 1;
                    else
                        j = 0;
                    flag = false;
                    if(j != 0)
                        flag = true;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag;
            }

            public int getCodeForFeature(String s, int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k4;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    // s1 is the same reference as s, so the string written is the caller's
                    // argument.
                    String s1 = s;
                    parcel.writeString(s1);
                    parcel.writeInt(i);
                    mRemote.transact(43, parcel, parcel1, 0);
                    parcel1.readException();
                    k4 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k4;
            }

            /**
             * Code 42. A reply int of 0 returns false; any other value sets flag3 and then flag to
             * true.
             */
            public boolean isDeviceFeatureSupported(String s, int i)
                throws RemoteException
            {
                boolean flag = false;
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int j4;
                boolean flag3;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeString(s);
                    parcel.writeInt(i);
                    mRemote.transact(42, parcel, parcel1, 0);
                    parcel1.readException();
                    j4 = parcel1.readInt();
                    if(j4 != 0)
                        flag3 = true;
                    else
                        flag3 = false;
                    flag = false;
                    if(flag3)
                        flag = true;
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag;
            }

            /**
             * Code 47: one int, void.
             */
            public void setRoamingForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(47, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 46: one int, void.
             */
            public void setDataEnabledForSlot(int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    parcel.writeInt(i);
                    mRemote.transact(46, parcel, parcel1, 0);
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Code 45: both strings are written in parameter order, then the slot, matching case
             * 45's reads.
             */
            public int getValueForSlot(String s, String s1, int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                int k4;
                try
                {
                    parcel.writeInterfaceToken("com.android.internal.telephony.msim.ITelephonyMSim");
                    String s2 = s;
                    parcel.writeString(s2);
                    String s3 = s1;
                    parcel.writeString(s3);
                    parcel.writeInt(i);
                    mRemote.transact(45, parcel, parcel1, 0);
                    parcel1.readException();
                    k4 = parcel1.readInt();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return k4;
            }

            /**
             * Set once in the constructor. Every transaction in this class goes through it, and
             * asBinder exposes it.
             */
            private IBinder mRemote;

            /**
             * Stores the binder without checking it; asInterface never passes null here because it
             * returns early for a null binder.
             */
            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }
    }
    
    /**
     * Transaction code 1. The Proxy sends one int; the Stub replies with only the header.
     */
    public void setPreferredSlot(int slot) throws RemoteException;
    /**
     * Code 2: the name is written before the slot.
     */
    public void setPreferredSlotFor(String name, int slot) throws RemoteException;
    /**
     * Code 3: one int, no result.
     */
    public void clearPreferredSlot(int slot) throws RemoteException;
    /**
     * Code 4: the name is written before the slot.
     */
    public void clearPreferredSlotFor(String name, int slot) throws RemoteException;
    /**
     * Code 5: a null name is written and read back as null by writeString and readString.
     */
    public int getSlotByName(String name) throws RemoteException;
    /**
     * Code 6: no arguments.
     */
    public boolean isMultiSimEnabled() throws RemoteException;
    /**
     * Code 7: one string argument, int result.
     */
    public int getCountByName(String name) throws RemoteException;
    /**
     * Code 8: no arguments.
     */
    public boolean isSimReady() throws RemoteException;
    /**
     * Code 9: one int, boolean result sent as 0 or 1.
     */
    public boolean hasSimAt(int slot) throws RemoteException;
    /**
     * Code 10.
     */
    public int getPhoneTypeForSlot(int slot) throws RemoteException;
    /**
     * Code 11.
     */
    public int getStateForSlot(int slot) throws RemoteException;
    /**
     * Code 12.
     */
    public int getNetworkTypeForSlot(int slot) throws RemoteException;
    /**
     * Code 13.
     */
    public int getCallStateForSlot(int slot) throws RemoteException;
    /**
     * Code 14: a String result that may be null.
     */
    public String getLineNumberForSlot(int slot) throws RemoteException;
    /**
     * Code 15: a null result is sent as a single 0 marker.
     */
    public Bundle getSlotBundle(int slot) throws RemoteException;
    /**
     * Code 16.
     */
    public int getActivePhoneCount() throws RemoteException;
    /**
     * Code 17.
     */
    public int getDefaultSlot() throws RemoteException;
    /**
     * Code 18.
     */
    public int getNetworkModeCount() throws RemoteException;
    /**
     * Code 19.
     */
    public int getSignalForSlot(int slot) throws RemoteException;
    /**
     * Code 20.
     */
    public int getDataStateForSlot(int slot) throws RemoteException;
    /**
     * Code 21.
     */
    public int getRadioStateForSlot(int slot) throws RemoteException;
    /**
     * Code 22.
     */
    public int getCallStateCount() throws RemoteException;
    /**
     * Code 23.
     */
    public int getRadioStateCount() throws RemoteException;
    /**
     * Code 24.
     */
    public int getSubIdForSlot(int slot) throws RemoteException;
    /**
     * Code 25: the name is written before the slot.
     */
    public boolean hasFeatureForSlot(String name, int slot) throws RemoteException;
    /**
     * Code 26.
     */
    public boolean isRadioOnForSlot(int slot) throws RemoteException;
    /**
     * Code 27: no arguments.
     */
    public boolean isVoiceCallActive() throws RemoteException;
    /**
     * Code 28.
     */
    public boolean isIdleForSlot(int slot) throws RemoteException;
    /**
     * Code 29.
     */
    public boolean isOffhookForSlot(int slot) throws RemoteException;
    /**
     * Code 30.
     */
    public boolean isRingingForSlot(int slot) throws RemoteException;
    /**
     * Code 31.
     */
    public boolean isSimPresentForSlot(int slot) throws RemoteException;
    /**
     * Code 32.
     */
    public boolean isNetworkRoamingForSlot(int slot) throws RemoteException;
    /**
     * Code 33.
     */
    public boolean isDataConnectedForSlot(int slot) throws RemoteException;
    /**
     * Code 34: no arguments.
     */
    public boolean isAnySimRoaming() throws RemoteException;
    /**
     * Code 35: either array may be null and arrives as null on the other side.
     */
    public int verifySignature(byte abyte0[], byte abyte1[]) throws RemoteException;
    /**
     * Code 36: the three booleans travel as three ints in parameter order.
     */
    public void setAudioFlags(boolean flag, boolean flag1, boolean flag2) throws RemoteException;
    /**
     * Code 37.
     */
    public boolean isVoiceRegisteredForSlot(int slot) throws RemoteException;
    /**
     * Code 38: the boolean travels before the slot.
     */
    public boolean setEnabledForSlot(boolean enabled, int slot) throws RemoteException;
    /**
     * Code 39: no arguments.
     */
    public boolean isDataEnabled() throws RemoteException;
    /**
     * Code 40.
     */
    public boolean setDataRoamingEnabled(boolean enabled) throws RemoteException;
    /**
     * Code 41: no arguments and no result.
     */
    public void resetModem() throws RemoteException;
    /**
     * Code 42.
     */
    public boolean isDeviceFeatureSupported(String name, int slot) throws RemoteException;
    /**
     * Code 43.
     */
    public int getCodeForFeature(String name, int slot) throws RemoteException;
    /**
     * Code 44: permission, then packageName, then slot on the wire.
     */
    public boolean hasPermissionForSlot(String permission, String packageName, int slot) throws RemoteException;
    /**
     * Code 45: name, then key, then slot on the wire.
     */
    public int getValueForSlot(String name, String key, int slot) throws RemoteException;
    /**
     * Code 46.
     */
    public void setDataEnabledForSlot(int slot) throws RemoteException;
    /**
     * Code 47, the highest code in the switch; a new method needs a code not yet used, added to
     * both the Stub switch and the Proxy.
     */
    public void setRoamingForSlot(int slot) throws RemoteException;
}
