package com.welnoto.ischool.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ISchoolSchemeTest {

    /**
     * Empty activity used only as the class registered under two page names.
     */
    public static class PageActivity extends Activity {
    }

    @Test
    public void parsesAPageAddressIntoItsPageAndArguments() {
        ISchoolParser parser = ISchoolParser.Factory.newInstance();

        // Query values are URL-decoded: the percent-encoded title must come back as "你好".
        ISchoolActioin action = parser.parse("ischool://page/topic-detail?tid=42&title=%E4%BD%A0%E5%A5%BD");
        assertTrue(action instanceof PageAction);
        assertEquals("topic-detail", action.commandName);
        // getArg returns the type of its default value, a Long for -1L, a String for "" and an
        // Integer for -1, and returns the default itself for a missing key such as id.
        assertEquals(Long.valueOf(42), action.commandArgs.getArg("tid", -1L));
        assertEquals("你好", action.commandArgs.getArg("title", ""));
        assertEquals(Integer.valueOf(-1), action.commandArgs.getArg("id", -1));
        // With no query, commandArgs is null rather than an empty argument set.
        assertNull(parser.parse("ischool://page/asks-home").commandArgs);
        try {
            // Any scheme other than ischool is refused with UnsupportedOperationException.
            parser.parse("http://www.example.com/page");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void findsARegisteredPageByEachOfItsNamesAndOpensIt() {
        ISchoolPage pages = ISchoolPage.Factory.getInstance();
        // The same class is registered under two names; getPage must resolve each one and return
        // null for an unknown one.
        pages.registerPage(RuntimeEnvironment.getApplication(), "im-group-chat", 1, PageActivity.class);
        pages.registerPage(RuntimeEnvironment.getApplication(), "user-home", 1, PageActivity.class);

        assertSame(PageActivity.class, pages.getPage("im-group-chat"));
        assertSame(PageActivity.class, pages.getPage("user-home"));
        assertNull(pages.getPage("no-such-page"));

        // execute starts the page's activity with the name in "command_name" and the parsed query
        // as a serializable "command_argument", from which uid=5 comes back as a Long.
        ISchoolParser.Factory.newInstance().execute("ischool://page/user-home?uid=5");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("user-home", started.getStringExtra("command_name"));
        CommandArgument argument = (CommandArgument) started.getSerializableExtra("command_argument");
        assertEquals(Long.valueOf(5), argument.getArg("uid", 0L));
    }

    @Test
    public void dispatchesAFunctionCallWithItsArguments() {
        final List<Object[]> calls = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // Each call on the proxy records its method name and raw argument array, and returns null.
        ISchoolFunction function = (ISchoolFunction) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISchoolFunction.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        names.add(method.getName());
                        calls.add(args);
                        return null;
                    }
                });
        ISchoolParser parser = ISchoolParser.Factory.newInstance();
        parser.setFunctionImpl(function);

        parser.execute("ischool://function/selectPic?cmdSeq=5&maxCount=4");
        assertEquals("selectPic", names.get(0));
        // cmdSeq arrives as the String "5" in the first place and maxCount as the int 4 in the
        // second.
        assertEquals("5", calls.get(0)[0]);
        assertEquals(4, calls.get(0)[1]);

        parser.execute("ischool://function/setWebViewSize?cmdSeq=6&width=100");
        assertEquals("setWebViewSize", names.get(1));
        assertEquals(100, calls.get(1)[1]);
        // A missing height is passed as -2 in the third place.
        assertEquals(-2, calls.get(1)[2]);

        parser.execute("ischool://function/noSuchCommand?cmdSeq=7");
        // An unknown command is answered through execJavascript with a callback script that starts
        // with its cmdSeq, 7, and carries resultCode 3.
        assertEquals("execJavascript", names.get(2));
        String javascript = (String) calls.get(2)[0];
        assertTrue(javascript, javascript.startsWith("onShouxinerSchemeCallback(7,{"));
        assertTrue(javascript, javascript.contains("\"resultCode\":3"));
    }
}
