/*
 * Stand-in for the ErrorView widget (tr.xip.errorview), which no registry serves here. A centred
 * column that shows the title and subtitle of the Config it is given. It has no retry control: no
 * caller listens for a retry, so retryVisible is only kept in the Config.
 */
package tr.xip.errorview;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorView extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;

    public ErrorView(Context context) {
        this(context, null);
    }

    /**
     * Attributes set on this view in layout XML reach only LinearLayout. None of them sets a
     * title, subtitle or text style here, unlike the library's ErrorView, which reads its own
     * attributes from them.
     */
    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        TextViewCompat.setTextAppearance(titleView, android.R.style.TextAppearance_Large);
        titleView.setGravity(Gravity.CENTER);
        subtitleView = new TextView(context);
        TextViewCompat.setTextAppearance(subtitleView, android.R.style.TextAppearance_Medium);
        subtitleView.setGravity(Gravity.CENTER);
        addView(titleView);
        addView(subtitleView);
    }

    public void setConfig(Config config) {
        titleView.setText(config.title);
        titleView.setVisibility(config.title != null ? View.VISIBLE : View.GONE);
        subtitleView.setText(config.subtitle);
        subtitleView.setVisibility(config.subtitle != null ? View.VISIBLE : View.GONE);
    }

    public static class Config {
        final String title;
        final String subtitle;
        final boolean retryVisible;

        private Config(Builder builder) {
            title = builder.title;
            subtitle = builder.subtitle;
            retryVisible = builder.retryVisible;
        }

        public static Builder create() {
            return new Builder();
        }

        public static class Builder {
            private String title;
            private String subtitle;
            private boolean retryVisible = true;

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder subtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder retryVisible(boolean retryVisible) {
                this.retryVisible = retryVisible;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
