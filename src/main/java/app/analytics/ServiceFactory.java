/*
 * Bundles many unrelated service interfaces into one class, with the integer kind choosing the
 * behaviour where methods differ. getInstance and createMessage switch on kind; the other methods
 * ignore it. The subtitle methods share one set of nine MIME types: createDecoder builds a parser
 * for each, supportsMimeType tests membership and getCueBehavior gives each type a code. The
 * static FACTORY_ constants are ready-made instances, one per kind.
 */
package app.analytics;

import android.content.Context;
import android.os.SystemClock;

import androidx.lifecycle.a1_2;
import androidx.lifecycle.c1_2;
import androidx.lifecycle.h;
import androidx.lifecycle.y0_2;

import app.clock.Clock;
import app.collections.EmptyExtras;
import app.collections.ExtrasBundle;
import app.digest.CacheKeyUpdater;
import app.dispatch.DelegateHolder;
import app.elements.Element;
import app.engine.EngineFactory;
import app.errors.ErrorReporter;
import app.filter.ElementFilter;
import app.grpc.SharedResource;
import app.grpc.ThreadFactories;
import app.media.MediaFormat;
import app.scroll.ScrollListener;
import app.shared.FlagSupplier;
import app.shared.SharedFlags;
import app.shared.ValueSupplier;
import app.subtitle.SubtitleDecoder;
import app.subtitle.SubtitleDecoderFactory;
import app.subtitle.dvb.DvbSubtitleParser;
import app.subtitle.ssa.SsaSubtitleParser;
import app.subtitle.subrip.SubripSubtitleParser;
import app.subtitle.ttml.TtmlSubtitleParser;
import app.subtitle.tx3g.Tx3gSubtitleParser;
import app.subtitle.webvtt.WebvttSubtitleParser;
import app.support.ConnectionHolder;
import app.text.Logger2;

import com.google.android.gms.internal.measurement.zzoz;
import com.google.android.gms.internal.measurement.zzpc;
import com.google.android.gms.internal.measurement.zzpu;
import com.google.android.gms.internal.measurement.zzqm;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public final class ServiceFactory implements SubtitleDecoderFactory, Clock, ScrollListener, CacheKeyUpdater, EngineFactory, SharedResource, ElementFilter, FlagSupplier, ValueSupplier {
    /**
     * Chooses the branch in getInstance and createMessage; the other methods ignore it.
     */
    public final int kind;

    public ServiceFactory(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores the context and fixes kind at 12, so createMessage takes its default branch.
     */
    public ServiceFactory(Context context) {
        this.kind = 12;
    }

    /**
     * Leaves the digest unchanged.
     */
    @Override
    public void updateDigest(byte[] bytes, Object state, MessageDigest digest) {
    }

    /**
     * Kind 3 returns a Cipher, and every other kind returns a Signature. A null provider uses the
     * default provider lookup. For example, FACTORY_10.getInstance("SHA256withRSA", null) goes
     * through Signature.getInstance.
     */
    @Override
    public Object getInstance(String algorithm, Provider provider) {
        try {
            switch (this.kind) {
                case 3:
                    return provider == null ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider);
                default:
                    return provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider);
            }
        } catch (Throwable t) {
            // rethrow never returns. Writing throw here only satisfies the compiler, and checked
            // exceptions such as NoSuchAlgorithmException pass through undeclared.
            throw rethrow(t);
        }
    }

    @Override
    public Object newExecutor() {
        // Creates threads on demand and reuses idle ones. Thread names come from the pattern
        // "grpc-okhttp-%d".
        return Executors.newCachedThreadPool(ThreadFactories.named("grpc-okhttp-%d"));
    }

    @Override
    public long elapsedRealtime() {
        // Milliseconds since boot, including deep sleep. Unlike wall-clock time, it does not jump
        // when the user changes the clock.
        return SystemClock.elapsedRealtime();
    }

    /**
     * The argument must be an ExecutorService, or the cast throws. shutdown lets tasks already
     * submitted finish but accepts no new ones.
     */
    @Override
    public void shutdownExecutor(Object executor) {
        ((ExecutorService) ((Executor) executor)).shutdown();
    }

    @Override
    public String lookup(String service, String attr) {
        // Returns null for every service and attribute.
        return null;
    }

    /**
     * Returns null for a null or unrecognised MIME type after reporting it. For example,
     * "text/vtt" yields a WebvttSubtitleParser, while "video/mp4" is reported and yields null.
     */
    @Override
    public SubtitleDecoder createDecoder(MediaFormat format) {
        String mimeType = format.mimeType;
        List<byte[]> initData = format.initData;
        // A switch on a null String would throw NullPointerException, so null skips straight to
        // the report.
        if (mimeType != null) {
            switch (mimeType) {
                case "application/vobsub":
                    return new ConnectionHolder(initData);
                case "application/dvbsubs":
                    return new DvbSubtitleParser(initData);
                case "application/pgs":
                    return new ConnectionHolder(5);
                case "application/x-subrip":
                    return new SubripSubtitleParser();
                case "application/x-mp4-vtt":
                    return new DelegateHolder(15);
                case "application/ttml+xml":
                    return new TtmlSubtitleParser();
                case "text/x-ssa":
                    return new SsaSubtitleParser(initData);
                case "text/vtt":
                    return new WebvttSubtitleParser();
                case "application/x-quicktime-tx3g":
                    return new Tx3gSubtitleParser(initData);
            }
        }
        ErrorReporter.report(Logger2.concat("Unsupported MIME type: ", mimeType));
        return null;
    }

    /**
     * Must list the same nine types as createDecoder and getCueBehavior. A type added to only one
     * of them would pass this check and then fail when the decoder is built. Objects.equals
     * returns false for a null MIME type.
     */
    @Override
    public boolean supportsMimeType(MediaFormat format) {
        String mimeType = format.mimeType;
        return Objects.equals(mimeType, "text/x-ssa")
                || Objects.equals(mimeType, "text/vtt")
                || Objects.equals(mimeType, "application/x-mp4-vtt")
                || Objects.equals(mimeType, "application/x-subrip")
                || Objects.equals(mimeType, "application/x-quicktime-tx3g")
                || Objects.equals(mimeType, "application/pgs")
                || Objects.equals(mimeType, "application/vobsub")
                || Objects.equals(mimeType, "application/dvbsubs")
                || Objects.equals(mimeType, "application/ttml+xml");
    }

    /**
     * Returns 2 for the five types vobsub, pgs, x-mp4-vtt, dvbsubs and tx3g, and 1 for subrip,
     * ttml, ssa and vtt. Any other type, including null, is reported and returns 0.
     */
    @Override
    public int getCueBehavior(MediaFormat format) {
        String mimeType = format.mimeType;
        if (mimeType != null) {
            switch (mimeType) {
                case "application/vobsub":
                case "application/pgs":
                case "application/x-mp4-vtt":
                case "application/dvbsubs":
                case "application/x-quicktime-tx3g":
                    return 2;
                case "application/x-subrip":
                case "application/ttml+xml":
                case "text/x-ssa":
                case "text/vtt":
                    return 1;
            }
        }
        ErrorReporter.report(Logger2.concat("Unsupported MIME type: ", mimeType));
        return 0;
    }

    @Override
    public boolean isDisabled(Object element) {
        // Throws ClassCastException if the object is not an Element.
        return !((Element) element).enabled;
    }

    /**
     * Kinds 15 through 28 each call a different static method. Any other kind, such as 10, 12, 14
     * or 29, falls to the default. Kind 27 narrows its result to int, so it returns a boxed
     * Integer.
     */
    @Override
    public Object createMessage() {
        switch (this.kind) {
            case 15:
                List list2 = SharedFlags.flags;
                return zzpc.zzb();
            case 16:
                List list3 = SharedFlags.flags;
                return zzoz.zza();
            case 17:
                List list4 = SharedFlags.flags;
                return zzpc.zzau();
            case 18:
                List list5 = SharedFlags.flags;
                return zzpc.zzU();
            case 19:
                List list6 = SharedFlags.flags;
                return zzpc.zzS();
            case 20:
                List list7 = SharedFlags.flags;
                return zzpc.zzav();
            case 21:
                List list8 = SharedFlags.flags;
                return zzpc.zzV();
            case 22:
                List list9 = SharedFlags.flags;
                return zzpc.zzap();
            case 23:
                List list10 = SharedFlags.flags;
                return zzqm.zza();
            case 24:
                List list11 = SharedFlags.flags;
                return zzqm.zzc();
            case 25:
                List list12 = SharedFlags.flags;
                return zzpc.zzae();
            case 26:
                List list13 = SharedFlags.flags;
                return zzpc.zzaa();
            case 27:
                List list14 = SharedFlags.flags;
                return (int) zzpc.zzar();
            case 28:
                List list15 = SharedFlags.flags;
                return zzpc.zzc();
            default:
                List list16 = SharedFlags.flags;
                return zzpu.zzd();
        }
    }

    public static a1_2 createLifecycleScope(c1_2 owner, y0_2 factory) {
        // Owners that are not an h get EmptyExtras.
        ExtrasBundle extras = owner instanceof h ? ((h) owner).f() : EmptyExtras.INSTANCE;
        // The getClass calls throw NullPointerException up front if factory or extras is null.
        factory.getClass();
        extras.getClass();
        return new a1_2(owner.k(), factory, extras);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged and no
        // RuntimeException is ever returned.
        throw (T) thrown;
    }

    /**
     * None of these constants has kind 3, so getInstance on any of them yields a Signature.
     * FACTORY_10, FACTORY_14 and FACTORY_29 take createMessage's default branch.
     */
    public static final ServiceFactory FACTORY_10 = new ServiceFactory(10);

    public static final ServiceFactory FACTORY_14 = new ServiceFactory(14);

    public static final ServiceFactory FACTORY_15 = new ServiceFactory(15);

    public static final ServiceFactory FACTORY_16 = new ServiceFactory(16);

    public static final ServiceFactory FACTORY_17 = new ServiceFactory(17);

    public static final ServiceFactory FACTORY_18 = new ServiceFactory(18);

    public static final ServiceFactory FACTORY_19 = new ServiceFactory(19);

    public static final ServiceFactory FACTORY_20 = new ServiceFactory(20);

    public static final ServiceFactory FACTORY_21 = new ServiceFactory(21);

    public static final ServiceFactory FACTORY_22 = new ServiceFactory(22);

    public static final ServiceFactory FACTORY_23 = new ServiceFactory(23);

    public static final ServiceFactory FACTORY_24 = new ServiceFactory(24);

    public static final ServiceFactory FACTORY_25 = new ServiceFactory(25);

    public static final ServiceFactory FACTORY_26 = new ServiceFactory(26);

    public static final ServiceFactory FACTORY_27 = new ServiceFactory(27);

    public static final ServiceFactory FACTORY_28 = new ServiceFactory(28);

    public static final ServiceFactory FACTORY_29 = new ServiceFactory(29);
}
