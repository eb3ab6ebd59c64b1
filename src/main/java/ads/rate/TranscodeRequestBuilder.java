/*
 * Narrows the return type of a RequestBuilder's chainable methods to TranscodeRequestBuilder, so
 * calls can keep chaining without a cast at each step. Each override calls the superclass method
 * of the same name with the same arguments and casts the result, adding no behaviour of its own.
 * The only differently named method is autoClone, which forwards to l. The constructor is
 * package-private, so instances come from code in ads.rate such as ImageRequestManager.
 */
package ads.rate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Priority;

public class TranscodeRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Arguments reach the superclass unchanged; transcodeClass ties the type parameter to a
     * runtime class.
     */
    TranscodeRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each cast holds only if the superclass returns this object or another
     * TranscodeRequestBuilder. If it returned a plain RequestBuilder, the cast would throw
     * ClassCastException at the call.
     */
    @Override
    public TranscodeRequestBuilder<TranscodeType> o0(b2.h_2<TranscodeType> requestListener) {
        return (TranscodeRequestBuilder<TranscodeType>) super.o0(requestListener);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> a(b2.a_2<?> options) {
        return (TranscodeRequestBuilder<TranscodeType>) super.a(options);
    }

    /**
     * The result of super.clone() is cast back, so callers keep the subclass type after cloning.
     */
    @Override
    public TranscodeRequestBuilder<TranscodeType> clone() {
        return (TranscodeRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> j(Class<?> resourceClass) {
        return (TranscodeRequestBuilder<TranscodeType>) super.j(resourceClass);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> k(m1.j_2 diskCacheStrategy) {
        return (TranscodeRequestBuilder<TranscodeType>) super.k(diskCacheStrategy);
    }

    /**
     * Public readable name for the superclass's l. It is not an override, so code holding only a
     * RequestBuilder reference calls l directly and gets the base return type.
     */
    public TranscodeRequestBuilder<TranscodeType> autoClone() {
        return (TranscodeRequestBuilder<TranscodeType>) super.l();
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> m(t1.m_2 strategy) {
        return (TranscodeRequestBuilder<TranscodeType>) super.m(strategy);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> n(int resid) {
        return (TranscodeRequestBuilder<TranscodeType>) super.n(resid);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> C0(b2.h_2<TranscodeType> requestListener) {
        return (TranscodeRequestBuilder<TranscodeType>) super.C0(requestListener);
    }

    /**
     * D0 through G0 differ only in argument type (Uri, Integer, Object, String), so overload
     * resolution picks one by the argument's static type. A bare null literal would be ambiguous
     * among them and would not compile.
     */
    @Override
    public TranscodeRequestBuilder<TranscodeType> D0(Uri resourceUri) {
        return (TranscodeRequestBuilder<TranscodeType>) super.D0(resourceUri);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> E0(Integer id) {
        return (TranscodeRequestBuilder<TranscodeType>) super.E0(id);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> F0(Object model) {
        return (TranscodeRequestBuilder<TranscodeType>) super.F0(model);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> G0(String string) {
        return (TranscodeRequestBuilder<TranscodeType>) super.G0(string);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> R() {
        return (TranscodeRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> S() {
        return (TranscodeRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> T() {
        return (TranscodeRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> U() {
        return (TranscodeRequestBuilder<TranscodeType>) super.U();
    }

    /**
     * The two sizes go to X in width, height order; swapping them at a call site is not caught by
     * the compiler, since both are int.
     */
    @Override
    public TranscodeRequestBuilder<TranscodeType> X(int width, int height) {
        return (TranscodeRequestBuilder<TranscodeType>) super.X(width, height);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> Y(int placeholderResId) {
        return (TranscodeRequestBuilder<TranscodeType>) super.Y(placeholderResId);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> Z(Priority priority) {
        return (TranscodeRequestBuilder<TranscodeType>) super.Z(priority);
    }

    /**
     * The shared type parameter Y makes the compiler require value to match the type the option is
     * declared with.
     */
    @Override
    public <Y> TranscodeRequestBuilder<TranscodeType> e0(k1.g_2<Y> option, Y value) {
        return (TranscodeRequestBuilder<TranscodeType>) super.e0(option, value);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> f0(k1.f_2 decodeFormat) {
        return (TranscodeRequestBuilder<TranscodeType>) super.f0(decodeFormat);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> g0(float sizeMultiplier) {
        return (TranscodeRequestBuilder<TranscodeType>) super.g0(sizeMultiplier);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> h0(boolean skipMemoryCache) {
        return (TranscodeRequestBuilder<TranscodeType>) super.h0(skipMemoryCache);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> i0(Resources.Theme theme) {
        return (TranscodeRequestBuilder<TranscodeType>) super.i0(theme);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> k0(k1.l_2<Bitmap> transformation) {
        return (TranscodeRequestBuilder<TranscodeType>) super.k0(transformation);
    }

    @Override
    public TranscodeRequestBuilder<TranscodeType> n0(boolean skipMemoryCache) {
        return (TranscodeRequestBuilder<TranscodeType>) super.n0(skipMemoryCache);
    }

}
