/*
 * Ad popup plus the binder it shares with the launch ad screen. bindAd fills layout_ad with a
 * title, loads the image through the app's Volley request queue, and makes the image open the
 * link. The dialog constructor adds a close button that dismisses it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.prisavan.App;
import com.prisavan.R;

/**
 * 广告弹窗
 */
public class AdDialog extends Dialog {

    public AdDialog(Context context, String img, String link, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_ad, null);
        bindAd(layout, img, link, title);
        layout.findViewById(R.id.ad_close_iv).setOnClickListener(v -> dismiss());
        setContentView(layout);
    }

    /**
     * 填充 layout_ad：标题、图片（取不到时保留占位底色）、点图片打开链接。启动广告页也用它
     */
    public static void bindAd(View layout, String img, final String link, String title) {
        ((TextView) layout.findViewById(R.id.ad_title_tv)).setText(title);
        final ImageView imageView = layout.findViewById(R.id.ad_img_iv);
        // An empty or null img sends no request. Max width and height of 0 ask Volley for the
        // image at full size, decoded as RGB_565 to halve the memory per pixel compared with
        // ARGB_8888.
        if (!TextUtils.isEmpty(img)) {
            App.getInstance().getRequestQueue().add(new ImageRequest(img, imageView::setImageBitmap, 0, 0,
                    ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, error -> {
                        // 图片取不到：保留占位底色
                    }));
        }
        // The link is checked at click time, so with an empty link the image can still be clicked
        // but does nothing; the view's own context starts the ACTION_VIEW intent.
        imageView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(link)) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }
}
