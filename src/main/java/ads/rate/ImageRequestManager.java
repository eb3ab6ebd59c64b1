/*
 * A RequestManager subclass whose request-creating methods hand out TranscodeRequestBuilder
 * instances instead of the base builder type. Its z override converts options that are not already
 * TargetAdapter instances. The load methods give readable names to the superclass's r, s, t and u.
 */
package ads.rate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> TranscodeRequestBuilder<ResourceType> c(Class<ResourceType> resourceClass) {
        // The builder is constructed here rather than by the superclass, so it is a
        // TranscodeRequestBuilder for certain; the other overrides only cast what the superclass
        // returns.
        return new TranscodeRequestBuilder<ResourceType>(n, this, resourceClass, o);
    }

    @Override
    public TranscodeRequestBuilder<Bitmap> d() {
        return (TranscodeRequestBuilder<Bitmap>) super.d();
    }

    @Override
    public TranscodeRequestBuilder<Drawable> e() {
        return (TranscodeRequestBuilder<Drawable>) super.e();
    }

    public TranscodeRequestBuilder<Drawable> loadUri(Uri uri) {
        return (TranscodeRequestBuilder<Drawable>) super.r(uri);
    }

    public TranscodeRequestBuilder<Drawable> loadInteger(Integer integer) {
        return (TranscodeRequestBuilder<Drawable>) super.s(integer);
    }

    public TranscodeRequestBuilder<Drawable> loadObject(Object object) {
        return (TranscodeRequestBuilder<Drawable>) super.t(object);
    }

    public TranscodeRequestBuilder<Drawable> loadString(String string) {
        return (TranscodeRequestBuilder<Drawable>) super.u(string);
    }

    @Override
    protected void z(b2.i_2 options) {
        // A TargetAdapter passes through unchanged; any other value goes to a new TargetAdapter's
        // a, and that result goes to super.z.
        if (!(options instanceof TargetAdapter)) {
            options = new TargetAdapter().a(options);
        }

        super.z(options);
    }
}
