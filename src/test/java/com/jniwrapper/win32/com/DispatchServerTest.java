package com.jniwrapper.win32.com;

import static org.junit.Assert.*;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Int32;
import com.jniwrapper.IntegerParameter;
import com.jniwrapper.Parameter;
import com.jniwrapper.TestSupport;
import com.jniwrapper.UInt;
import com.jniwrapper.UInt16;
import com.jniwrapper.win32.automation.IDispatch;
import com.jniwrapper.win32.automation.OleStr;
import com.jniwrapper.win32.automation.impl.IDispatchImpl;
import com.jniwrapper.win32.automation.types.DispID;
import com.jniwrapper.win32.automation.types.DispParams;
import com.jniwrapper.win32.automation.types.ExcepInfo;
import com.jniwrapper.win32.automation.types.Variant;
import com.jniwrapper.win32.com.server.CoClassMetaInfo;
import com.jniwrapper.win32.com.server.IClassFactoryServer;
import com.jniwrapper.win32.com.server.IDispatchServer;
import com.jniwrapper.win32.com.server.IDispatchVTBL;
import com.jniwrapper.win32.com.types.IID;
import com.jniwrapper.win32.com.types.LocaleID;
import org.junit.Test;

/** A Java automation server answering GetIDsOfNames and Invoke through its native IDispatch vtable. */
public class DispatchServerTest {
    public interface ICounter extends IUnknown {
        Int32 add(Int32 amount);
    }

    public static class Counter extends IDispatchServer implements ICounter {
        private int total;

        public Counter(CoClassMetaInfo metaInfo) {
            super(metaInfo);
        }

        public Int32 add(Int32 amount) {
            total += amount.getValue();
            return new Int32(total);
        }
    }

    @Test
    public void namesAndCallsReachTheServer() {
        TestSupport.init();
        IClassFactoryServer factory = new IClassFactoryServer(Counter.class);
        factory.registerInterface(IDispatch.class, new IDispatchVTBL(factory));
        factory.setDefaultInterface(IDispatch.class);
        IDispatchImpl dispatch = new IDispatchImpl();
        factory.createInstance(null, IID.create(IDispatch.INTERFACE_IDENTIFIER), dispatch);

        ComplexArray ids = new ComplexArray(new Parameter[]{new DispID()});
        dispatch.getIDsOfNames(IID.IID_NULL, new ComplexArray(new Parameter[]{new OleStr("add")}), new UInt(1),
                LocaleID.LOCALE_SYSTEM_DEFAULT, ids);
        DispID add = (DispID) ((DispID) ids.getElement(0)).clone();
        assertTrue(add.getValue() > 0);

        Variant result = new Variant();
        for (int amount = 5; amount <= 6; amount++) {
            dispatch.invoke(add, IID.IID_NULL, LocaleID.LOCALE_SYSTEM_DEFAULT, new UInt16(1),
                    new DispParams(new Parameter[]{new Variant(amount)}, null), result, new ExcepInfo(), new UInt());
        }
        assertEquals(11, ((IntegerParameter) result.getValue()).getValue());

        try {
            dispatch.getIDsOfNames(IID.IID_NULL, new ComplexArray(new Parameter[]{new OleStr("missing")}), new UInt(1),
                    LocaleID.LOCALE_SYSTEM_DEFAULT, ids);
            fail();
        } catch (ComException e) {
            assertEquals(0x80020006, e.getHResult());
        }
    }
}
