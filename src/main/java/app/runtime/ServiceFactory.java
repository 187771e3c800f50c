/*
 * Bundles implementations of many interfaces into one class, where only zza reads the final kind
 * field to choose which measurement getter to return, and every other method ignores it. Static
 * helpers build a rounded buffer and an hour-long backoff policy, and l simply forwards to the
 * latter. toWorkInfo turns the first spec of a list into a work-info snapshot, and wrapComponents
 * rebuilds named registrar components around a wrapping factory. No mutable state is shared, so
 * two instances with the same kind behave alike.
 */
package app.runtime;

import a4.i_2;
import a4.k;

import android.content.Context;

import bd.j_2;

import c6.d0_2;
import c6.e0_2;

import ce.d_2;
import ce.f_2;

import com.google.android.gms.internal.measurement.zzpc;
import com.google.android.gms.internal.measurement.zzpi;
import com.google.android.gms.internal.measurement.zzqj;
import com.google.android.gms.internal.measurement.zzqm;
import com.google.android.gms.internal.measurement.zzqp;
import com.google.firebase.components.ComponentRegistrar;

import d3.g_2;

import ea.e_2;

import g7.w_2;

import i2.p_2;

import java.io.InputStream;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.crypto.KeyAgreement;

import k6.o_2;

import k7.b0_2;
import k7.t_2;
import k7.u_2;
import k7.z_2;

import ma.c0_2;

import org.json.JSONObject;

public final class ServiceFactory implements i_2, a2.b_2, j_2, f_2, g_2, ea.c_2, f9.a_2, b8.a_2, u_2, me.i_2, ma.u_2 {
    /**
     * Kinds 14 to 28 each pick one case in zza; DEFAULT_FACTORY's 29, like any other value such as
     * the 0 used in Defaults, falls to the default case.
     */
    public static final ServiceFactory FLAG_FACTORY = new ServiceFactory(14);
    public static final ServiceFactory LIST_FACTORY = new ServiceFactory(15);
    public static final ServiceFactory COUNT_FACTORY = new ServiceFactory(16);
    public static final ServiceFactory EMPTY_LIST_FACTORY = new ServiceFactory(17);
    public static final ServiceFactory INDEX_FACTORY = new ServiceFactory(18);
    public static final ServiceFactory TAG_FACTORY = new ServiceFactory(19);
    public static final ServiceFactory SIZE_FACTORY = new ServiceFactory(20);
    public static final ServiceFactory NAME_FACTORY = new ServiceFactory(21);
    public static final ServiceFactory VALUE_FACTORY = new ServiceFactory(22);
    public static final ServiceFactory KEY_FACTORY = new ServiceFactory(23);
    public static final ServiceFactory LIMIT_FACTORY = new ServiceFactory(24);
    public static final ServiceFactory PATH_FACTORY = new ServiceFactory(25);
    public static final ServiceFactory STAMP_FACTORY = new ServiceFactory(26);
    public static final ServiceFactory MAP_FACTORY = new ServiceFactory(27);
    public static final ServiceFactory OPTION_FACTORY = new ServiceFactory(28);
    public static final ServiceFactory DEFAULT_FACTORY = new ServiceFactory(29);
    /**
     * Set once in the constructor and read only by zza.
     */
    public final int kind;

    public ServiceFactory(int kind) {
        this.kind = kind;
    }

    // Rounds the size up to a multiple of 8192, capped at 1 MiB.
    public static jh.u_2 createBuffer(int size) {
        // Examples: size 1 gives 1 + 8191 = 8192; size 8193 gives 16384; size 0 gives 0, not 8192;
        // any size above 1040384 (127 blocks) rounds to at least 1048576 and is held at that cap
        // of 128 blocks.
        int Math_min = Math.min(1048576, (size + 8191) / 8192 * 8192);
        return new jh.u_2(new yl.g_2(), Math_min);
    }

    public static d_2 createBackoffPolicy(c0_2 timeProvider) {
        ce.c_2 sessionData = new ce.c_2(8);
        ce.b_2 featureFlags = new ce.b_2(true, false, false);
        // Expires one hour from now.
        long expiresAt = System.currentTimeMillis() + 3600000;
        // Every call builds fresh ce.c_2(8) and ce.b_2 objects, so returned policies never share
        // them; the 3600000 ms offset is 60 × 60 × 1000.
        return new d_2(expiresAt, sessionData, featureFlags, 10.0, 1.2, 60);
    }

    @Override
    public int a(Context context, String name, boolean flag) {
        // Passes the same arguments straight to e_2.d, just as c does with e_2.a.
        return e_2.d(context, name, flag);
    }

    @Override
    public Object b(String algorithm, Provider provider) {
        try {
            // A null provider lets KeyAgreement take the first installed provider supporting the
            // algorithm. Failures such as NoSuchAlgorithmException leave through sneakyThrow
            // unchanged, so callers get the checked exception even though b declares none.
            return provider == null ? KeyAgreement.getInstance(algorithm) : KeyAgreement.getInstance(algorithm, provider);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's need for
            // the method to end here.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int c(Context context, String name) {
        return e_2.a(context, name);
    }

    @Override
    public Object d() {
        // Returns a new w_2 on every call.
        return new w_2();
    }

    @Override
    public long e(long time) {
        // Returns its argument unchanged, while f reads the wall clock, so times pass through
        // without adjustment.
        return time;
    }

    @Override
    public long f() {
        return System.currentTimeMillis();
    }

    @Override
    public k h(p_2 format) {
        // Rejects every format, matching i, which returns false, and j, which returns 1 for every
        // format.
        throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public boolean i(p_2 format) {
        return false;
    }

    @Override
    public int j(p_2 format) {
        return 1;
    }

    public Object toWorkInfo(Object obj) {
        // The raw cast is unchecked, so a list holding other element types fails with
        // ClassCastException only when the first element is assigned below.
        List<o_2> list = (List) obj;
        // A null or empty list yields null; elements past the first are ignored.
        if (list == null || list.size() <= 0) {
            return null;
        }
        o_2 spec = list.get(0);
        d0_2 state = spec.b;
        // Progress is the first entry of spec.q, or c6.i_2.b when that list is empty.
        c6.i_2 progress = spec.q.isEmpty() ? c6.i_2.b : (c6.i_2) spec.q.get(0);
        // UUID.fromString throws IllegalArgumentException if spec.a is not a UUID string.
        UUID id = UUID.fromString(spec.a);
        long nextRunTime;
        // Only an ENQUEUED spec gets a computed next run time, and any other state gets
        // Long.MAX_VALUE; inside this branch the first flag reduces to spec.h > 0, and spec.e != 0
        // is passed as a boolean.
        if (state == d0_2.ENQUEUED) {
            int ignored = k6.p_2.z;
            nextRunTime = w5.a_2.b(state == d0_2.ENQUEUED && spec.h > 0, spec.h, spec.i, spec.j, spec.k, spec.l, spec.e != 0, spec.d, spec.f, spec.e, spec.n);
        } else {
            nextRunTime = Long.MAX_VALUE;
        }
        // spec.p is copied into a new HashSet, so later changes to the spec's collection do not
        // reach the result; the c6.c0_2 pair is built from spec.e and spec.f only when spec.e is
        // nonzero, else null.
        e0_2 info = new e0_2(id, state, new HashSet(spec.p), spec.c, progress, spec.h, spec.m, spec.g, spec.d, spec.e != 0 ? new c6.c0_2(spec.e, spec.f) : null, nextRunTime, spec.o);
        return info;
    }

    @Override
    public d_2 l(c0_2 timeProvider, JSONObject json) {
        // json is not read; every call gets the same fixed policy that createBackoffPolicy builds.
        return createBackoffPolicy(timeProvider);
    }

    /**
     * Returns a new list in the registrar's order. Components without a name pass through as is,
     * while named ones are rebuilt with the same fields except the sixth, which becomes an ag.f_2
     * holding 13, the name and the original component.
     */
    public List wrapComponents(ComponentRegistrar componentRegistrar) {
        List<od.b_2> components = componentRegistrar.getComponents();
        ArrayList arrayList = new ArrayList();
        for (od.b_2 component : components) {
            String name = component.a;
            if (name != null) {
                ag.f_2 factory = new ag.f_2(13, name, component);
                component = new od.b_2(name, component.b, component.c, component.d, component.e, factory, component.g);
            }
            arrayList.add(component);
        }
        return arrayList;
    }

    @Override
    public t_2 r(z_2 loaderFactory) {
        // The loader found for the k7.j_2 and InputStream class pair is wrapped in a b0_2 tagged
        // 1.
        return new b0_2(loaderFactory.b(k7.j_2.class, InputStream.class), 1);
    }

    @Override
    public boolean z(Object obj) {
        // An argument that is not an le.c_2 throws ClassCastException; otherwise the result is the
        // entry's e flag.
        le.c_2 entry = (le.c_2) obj;
        return entry.e;
    }

    @Override
    public Object zza() {
        // Cases 16, 24 and 25 cast the getter's value to int before boxing, and case 14 boxes a
        // boolean; the rest return the getter's value directly.
        switch (this.kind) {
            case 14:
                return Boolean.valueOf(zzpi.zza());
            case 15:
                List list = ma.e0_2.a;
                return zzqp.zzd();
            case 16:
                List list2 = ma.e0_2.a;
                return Integer.valueOf((int) zzpc.zzal());
            case 17:
                List list3 = ma.e0_2.a;
                return zzpc.zzn();
            case 18:
                List list4 = ma.e0_2.a;
                return zzpc.zzJ();
            case 19:
                List list5 = ma.e0_2.a;
                return zzpc.zzR();
            case 20:
                List list6 = ma.e0_2.a;
                return zzpc.zzah();
            case 21:
                List list7 = ma.e0_2.a;
                return zzpc.zzF();
            case 22:
                List list8 = ma.e0_2.a;
                return zzpc.zzm();
            case 23:
                List list9 = ma.e0_2.a;
                return zzqm.zzf();
            case 24:
                List list10 = ma.e0_2.a;
                return Integer.valueOf((int) zzpc.zzs());
            case 25:
                List list11 = ma.e0_2.a;
                return Integer.valueOf((int) zzpc.zzaj());
            case 26:
                List list12 = ma.e0_2.a;
                return zzpc.zzj();
            case 27:
                List list13 = ma.e0_2.a;
                return zzpc.zzZ();
            case 28:
                List list14 = ma.e0_2.a;
                return zzpc.zzC();
            // Reached for kind 29 and for every kind outside 14 to 28, including 0.
            default:
                List list15 = ma.e0_2.a;
                return zzqj.zza();
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure removes the cast to T, so the original throwable is thrown as is; the
        // declared RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
