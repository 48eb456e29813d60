/*
 * Runs a short demo that loads the C runtime and math libraries from the platform's multiarch
 * directory and calls five native functions through the wrapper. Each call gets Java parameter
 * objects as arguments and a result object that the call fills in, which is then printed. The div
 * call returns a two-int structure by value. The qsort call sorts a three-element native array by
 * calling back into a Java comparator, and that callback is disposed at the end.
 */
import com.jniwrapper.AnsiString;
import com.jniwrapper.Callback;
import com.jniwrapper.DefaultLibraryLoader;
import com.jniwrapper.DoubleFloat;
import com.jniwrapper.Int;
import com.jniwrapper.Library;
import com.jniwrapper.LongInt;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.Structure;
import java.io.File;

/**
 * Calls C library functions through the library: an integer function, a double function from
 * libm, a string, a structure returned by value, and qsort with a Java comparator.
 */
public class CallC {
    public static void main(String[] args) {
        // Any architecture other than aarch64 falls back to x86_64, giving the directory
        // /usr/lib/x86_64-linux-gnu.
        String arch = "aarch64".equals(System.getProperty("os.arch")) ? "aarch64" : "x86_64";
        DefaultLibraryLoader.getInstance().addPath(new File("/usr/lib/" + arch + "-linux-gnu"));
        Library libc = new Library("libc.so.6");
        Library libm = new Library("libm.so.6");

        Int absolute = new Int();
        libc.getFunction("abs").invoke(absolute, new Int(-42));
        System.out.println("abs(-42) = " + absolute.getValue());

        DoubleFloat cosine = new DoubleFloat();
        libm.getFunction("cos").invoke(cosine, new DoubleFloat(0));
        System.out.println("cos(0) = " + cosine.getValue());

        Int quotient = new Int();
        Int remainder = new Int();
        // The Structure lists quotient before remainder, so the returned struct's two fields land
        // in them in that order; div(17, 5) fills in 3 and 2.
        libc.getFunction("div").invoke(new Structure(new Parameter[]{quotient, remainder}), new Int(17), new Int(5));
        System.out.println("div(17, 5) = {" + quotient.getValue() + ", " + remainder.getValue() + "}");

        // strings, arrays and callbacks live in native memory, which needs a licence
        Int length = new Int();
        libc.getFunction("strlen").invoke(length, new AnsiString("Hello, C"));
        System.out.println("strlen(\"Hello, C\") = " + length.getValue());

        final Int a = new Int();
        final Int b = new Int();
        final Int order = new Int();
        // Both arguments are Pointer.Const, so each time qsort calls back they are read into a and
        // b, and order carries the negative, zero or positive comparison result back as the return
        // value.
        Callback compare = new Callback(new Parameter[]{new Pointer.Const(a), new Pointer.Const(b)}, order) {
            public void callback() {
                order.setValue(Long.compare(a.getValue(), b.getValue()));
            }
        };
        PrimitiveArray numbers = new PrimitiveArray(new Parameter[]{new Int(3), new Int(-1), new Int(2)});
        // The result parameter is null because qsort returns nothing; the element count 3 and the
        // element width 4 go in as LongInt values.
        libc.getFunction("qsort").invoke(null, new Parameter[]{numbers, new LongInt(3), new LongInt(4), compare});
        StringBuilder sorted = new StringBuilder();
        // After the call the array holds the values in sorted order, here -1 2 3.
        for (int i = 0; i < numbers.getElementCount(); i++) {
            sorted.append(' ').append(((Int) numbers.getElement(i)).getValue());
        }
        System.out.println("qsort(3 -1 2) =" + sorted);
        compare.dispose();
    }
}
