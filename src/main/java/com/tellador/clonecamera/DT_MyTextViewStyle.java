/*
 * Text view that sets its typeface from a font file in the assets fonts folder, named by an XML
 * attribute.
 */
package com.tellador.clonecamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DT_MyTextViewStyle  extends TextView {

	  public DT_MyTextViewStyle(final Context context, final AttributeSet attrs, final int defStyle) {
	    super(context, attrs, defStyle);
	    init(attrs);
	  }

	  public DT_MyTextViewStyle(final Context context, final AttributeSet attrs) {
	    super(context, attrs);
	    init(attrs);
	  }

	  public DT_MyTextViewStyle(final Context context) {
	    super(context);
	    init(null);
	  }

	  private void init(final AttributeSet attrs) {
	    if (attrs != null) {
	      final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DT_MyTextViewStyle);
	      // Index 0 is the first attribute of the DT_MyTextViewStyle styleable; when it is unset
	      // this is null and the default typeface stays.
	      final String fontName = a.getString(0);
	      if (fontName != null) {
	        final Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
	        setTypeface(myTypeface);
	      }
	      // Hands the typed array back for reuse.
	      a.recycle();
	    }
	  }
}
