/*
 * Declares a request-style API made only of nested interfaces (a_2, b_2, the self-typed base a_3
 * and its extensions e_2 and d_2) and the enum c_2. Methods of a_3 return T, so a chain of calls
 * on a d_2 or e_2 keeps that subtype. d_2 adds accessors for an SSLSocketFactory, a Proxy, a
 * timeout and a collection of b_2. Only the enum holds any state.
 */
package org.jsoup;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.jsoup.e.g_2;

public interface a_2 {

    a_2 a(String value);

    g_2 get() throws IOException;

    interface b_2 {
        String a();

        String b();

        boolean c();

        InputStream d();

        String value();
    }

    interface e_2 extends a_3<e_2> {
        g_2 k() throws IOException;
    }

    interface d_2 extends a_3<d_2> {
        d_2 a(String value);

        d_2 a(org.jsoup.f.g_2 config);

        boolean a();

        String b();

        boolean c();

        SSLSocketFactory e();

        Proxy f();

        Collection<b_2> g();

        boolean j();

        String l();

        int m();

        org.jsoup.f.g_2 n();

        int timeout();
    }

    /**
     * Self-typed so that methods returning T keep the concrete subtype; for example, calling
     * a(key, value) on a d_2 gives back a d_2.
     */
    interface a_3<T extends a_3> {
        T a(String key, String value);

        T a(URL url);

        T a(c_2 method);

        T b(String key, String value);

        boolean b(String key);

        T c(String key);

        String d(String key);

        URL d();

        Map<String, List<String>> h();

        Map<String, String> i();

        c_2 method();
    }

    /**
     * Names the HTTP methods, each with a boolean read through a(); it is true for POST, PUT and
     * PATCH and false for the other five.
     */
    enum c_2 {
        GET(false),
        POST(true),
        PUT(true),
        DELETE(false),
        PATCH(true),
        HEAD(false),
        OPTIONS(false),
        TRACE(false);

        private final boolean a;

        c_2(boolean flag) {
            a = flag;
        }

        public final boolean a() {
            return a;
        }
    }
}
