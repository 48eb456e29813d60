/*
 * Builds a COM automation server in Java, Account, through a class factory and drives it by name
 * through Automation. The tests cover setting and getting properties and calling methods with
 * Object or Variant arguments. They also use the static helpers, dispinterface mode, unknown
 * names, and server errors whose EXCEPINFO is filled either at once or through a deferred fill-in
 * callback. Account keeps its state in two instance fields, so each newAccount call starts with
 * owner "nobody" and balance 0. A last test sets and gets properties of a running script object
 * through ScriptingAutomation.
 */
package com.jniwrapper.win32.automation;

import static org.junit.Assert.*;

import com.jniwrapper.Callback;
import com.jniwrapper.Int32;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.HResult;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.automation.types.BStr;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.IUnknown;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IClassFactoryServer;
import com.jniwrapper.win32.com.server.IDispatchServer;
import com.jniwrapper.win32.com.server.IDispatchVTBL;
import com.jniwrapper.win32.com.types.CLSID;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;
import org.junit.Test;

public class AutomationTest {
    static {
        TestSupport.init();
    }

    /**
     * Members are reached by name: owner is read as a property, rename is set as one, and deposit
     * and transfer return the new balance.
     */
    public interface IAccount extends IUnknown {
        BStr owner();

        void rename(BStr name);

        Int32 deposit(Int32 amount);

        Int32 transfer(Int32 amount, Int32 fee);

        void close();
    }

    /** An automation server written in Java. */
    public static class Account extends IDispatchServer implements IAccount {
        /**
         * Static so a test can switch Account.invoke to the deferred path; the test sets it back
         * to null in finally, so other calls get an immediate description.
         */
        static Callback deferredFillIn;
        private String owner = "nobody";
        private int balance;

        public Account(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        public BStr owner() {
            return new BStr(owner);
        }

        public void rename(BStr name) {
            owner = name.getValue();
        }

        public Int32 deposit(Int32 amount) {
            balance += amount.getValue();
            return new Int32(balance);
        }

        public Int32 transfer(Int32 amount, Int32 fee) {
            balance -= amount.getValue() + fee.getValue();
            return new Int32(balance);
        }

        public void close() {
        }

        /** "close" fails with DISP_E_EXCEPTION and an EXCEPINFO, filled in now or later. */
        public void invoke(DispID memberId, IID iid, LocaleID lCid, UInt16 flags, DispParams params, Variant retVal,
                           ExcepInfo info, UInt argErr) {
            // Every member except close goes to the regular dispatch.
            if (!isClose(memberId)) {
                super.invoke(memberId, iid, lCid, flags, params, retVal, info, argErr);
                return;
            }
            info.setBstrSource("Account");
            info.setWCode(1001);
            if (deferredFillIn != null) {
                Pointer.Void address = new Pointer.Void();
                // The callback's bytes are read as one pointer-sized value, which is stored as the
                // fill-in function pointer in the EXCEPINFO.
                address.read(Parameter.toByteArray(deferredFillIn), 0);
                info.getPfnDeferredFillIn().setValue(address.getValue());
            } else {
                info.setBstrDescription("account is locked");
            }
            // Thrown only after info is filled, so the caller receives both the HRESULT and the
            // EXCEPINFO.
            throw new ComException(0x80020009);
        }

        private boolean isClose(DispID memberId) {
            // On each call, the dispatch id of "close" is looked up through the server's own
            // getIDsOfNames and compared with the invoked id.
            com.jniwrapper.ComplexArray ids = new com.jniwrapper.ComplexArray(new Parameter[]{new DispID()});
            getIDsOfNames(IID.IID_NULL, new com.jniwrapper.ComplexArray(new Parameter[]{new OleStr("close")}), new UInt(1),
                    LocaleID.LOCALE_SYSTEM_DEFAULT, ids);
            return ((DispID) ids.getElement(0)).getValue() == memberId.getValue();
        }
    }

    static IDispatchImpl newAccount() {
        IClassFactoryServer factory = new IClassFactoryServer(Account.class);
        // The factory serves IDispatch through its vtable and makes it the default interface;
        // createInstance with no outer object then fills dispatch with a new Account.
        factory.registerInterface(IDispatch.class, new IDispatchVTBL(factory));
        factory.setDefaultInterface(IDispatch.class);
        IDispatchImpl dispatch = new IDispatchImpl();
        factory.createInstance(null, IID.create(IDispatch.INTERFACE_IDENTIFIER), dispatch);
        return dispatch;
    }

    private static long intOf(Variant variant) {
        // Unwraps an integer result; a Variant holding anything else would fail the cast.
        return ((IntegerParameter) variant.getValue()).getValue();
    }

    @Test
    public void lateBoundCallsByName() {
        IDispatchImpl dispatch = newAccount();
        Automation automation = new Automation(dispatch, true);
        automation.setProperty("rename", "Ann");
        assertEquals("Ann", automation.getProperty("owner").getValue().toString());
        automation.setProperty("rename", new Variant("Bob"));
        assertEquals("Bob", automation.getProperty("owner").getValue().toString());
        // The balance goes 5, 12 (plus 7), 9 (minus 2 and fee 1), 10 in dispinterface mode and 11
        // through the static invokeDispatch.
        assertEquals(5, intOf(automation.invoke("deposit", new Object[]{new Integer(5)})));
        assertEquals(12, intOf(automation.invoke("deposit", new Variant[]{new Variant(7)})));
        assertEquals(9, intOf(automation.invoke("transfer", new Object[]{new Integer(2), new Integer(1)})));
        automation.setDispInterface(true);
        assertEquals(10, intOf(automation.invoke("deposit", new Object[]{new Integer(1)})));
        automation.setDispInterface(false);

        // The static helpers work on the raw dispatch without an Automation object.
        assertEquals("Bob", Automation.getDispatchProperty(dispatch, "owner", String.class).toString());
        Automation.setDispatchProperty(dispatch, "rename", "Cid");
        assertEquals(11, ((IntegerParameter) Automation.invokeDispatch(dispatch, "deposit",
                new Parameter[]{new Variant(1)}, Int32.class)).getValue());
        try {
            automation.invoke("withdraw", new Object[0]);
            fail();
        } catch (ComException e) {
            // An unknown member name surfaces as a ComException carrying this HRESULT.
            assertEquals(0x80020006, e.getHResult());
        }
        automation.release();
    }

    @Test
    public void defaultModeCallsOnTheMessageLoopThread() {
        // The same calls through the one-argument constructor, which leaves dispinterface mode
        // off.
        Automation automation = new Automation(newAccount());
        automation.setProperty("rename", "Dan");
        assertEquals("Dan", automation.getProperty("owner").getValue().toString());
        assertTrue(automation.isDispInterface() == false);
    }

    @Test
    public void serverExceptionsReachTheCaller() {
        Automation automation = new Automation(newAccount(), true);
        try {
            automation.invoke("close", new Object[0]);
            fail();
        } catch (AutomationException e) {
            // Source, description and wCode are exactly what Account.invoke put into the
            // EXCEPINFO.
            assertEquals(0x80020009, e.getHResult());
            assertEquals("Account", e.getExcepInfo().getBstrSource());
            assertEquals("account is locked", e.getExcepInfo().getBstrDescription());
            assertEquals(1001, e.getExcepInfo().getWCode());
        }

        // The callback takes a pointer to an EXCEPINFO and returns an HRESULT. Account now leaves
        // the description unset, so it reaches the caller only through this callback.
        Account.deferredFillIn = new Callback(new Parameter[]{new Pointer(new ExcepInfo())}, new HResult()) {
            public void callback() {
                ((ExcepInfo) ((Pointer) getParameters()[0]).getReferencedObject()).setBstrDescription("filled in later");
            }
        };
        try {
            automation.invoke("close", new Object[0]);
            fail();
        } catch (AutomationException e) {
            assertEquals("filled in later", e.getExcepInfo().getBstrDescription());
        } finally {
            Account.deferredFillIn = null;
        }
    }

    @Test
    public void scriptObjectProperties() {
        // Gets the running object registered under SCRIPT_OBJECT; values set by name read back
        // unchanged, and a name never set reads as null.
        IUnknown script = ComFunctions.getActiveObject(new CLSID(SCRIPT_OBJECT));
        ScriptingAutomation scripting = new ScriptingAutomation(script, true);
        scripting.setProperty("answer", new Integer(42));
        scripting.setProperty("name", "script");
        assertEquals(42, ((IntegerParameter) scripting.getProperty("answer")).getValue());
        assertEquals("script", scripting.getProperty("name").toString());
        assertNull(scripting.getProperty("missing"));
        scripting.release();
    }

    /** The running script object of the oleaut32 stand-in. */
    static final String SCRIPT_OBJECT = "{2E03246B-46DA-4172-BE9E-71A310A19D45}";
}
