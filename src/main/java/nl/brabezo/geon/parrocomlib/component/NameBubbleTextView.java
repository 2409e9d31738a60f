/*
 * Shows a list of identities as chip-styled name spans in a text view, and when the names overflow
 * it replaces the ones that do not fit with a counted "others" chip. updateNames rebuilds the
 * shared builder with one grey chip per identity. onMeasure then trims the builder once per
 * rebuild, guarded by the edited flag, and does not trim while the view is expanded. A first tap
 * on a name marks it with a delete chip and a SecondClickSpan, and a second tap on that name
 * reports the matching identity to the registered listener. A view click with no text selection
 * toggles between twelve lines and the default line count.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class NameBubbleTextView extends AppCompatTextView
{
	/*
	 * The builder where we store the different input text spans
	 */
	final SpannableStringBuilder builder = new SpannableStringBuilder();
	/*
	 * Saves is the textview is currently expanded or not
	 */
	private boolean expanded = false;
	/*
	 * Saves if the overflowing names have already been replaced by the "others" span
	 */
	private boolean edited = false;
	/*
	 * Used to implement the click on second click functionality
	 */
	private BubbleSecondClickListener secondClickListener;
	/*
	 * The list with the identities that are shown
	 */
	private List<RIdentityPrimer> identityList;
	/*
	 * Whether names can be selected for deletion
	 */
	private boolean deleteNameAllowd = true;
	/*
	 * The default max lines
	 */
	private int defaultMaxLines;


	public NameBubbleTextView(Context context)
	{
		super(context);
		setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * Used when inflating from XML; this constructor installs BubbleLinkMovementMethod so
	 * ClickableSpans get taps, and adds the expand and collapse click listener.
	 */
	public NameBubbleTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setMovementMethod(new BubbleLinkMovementMethod());
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A selection start of -1 means nothing is selected; otherwise the names are
				// rebuilt, which drops any delete marking a name tap added.
				if (getSelectionStart() == -1)
				{
					expanded = !expanded;
					if (expanded)
					{
						// Expanding rebuilds the full, untrimmed list, and onMeasure leaves it
						// alone while expanded; collapsing resets only the line limit, and because
						// edited is false after the rebuild, the next measure trims again.
						setMaxLines(12);
						updateNames(identityList);
					} else setMaxLines(defaultMaxLines);
				} else
				{
					updateNames(identityList);
				}
			}
		});
		// setOnClickListener marks the view clickable, so the clickable and long-clickable flags
		// are switched off again here.
		setClickable(false);
		setLongClickable(false);
		defaultMaxLines = TextViewCompat.getMaxLines(this);
	}

	public NameBubbleTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setMovementMethod(new ScrollingMovementMethod());
	}

	public void setDeleteNameAllowed(boolean status)
	{
		this.deleteNameAllowd = status;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int maxLines = TextViewCompat.getMaxLines(this);
		if (!expanded && !edited)
		{
			if (widthSize <= 0)
				return;

			int availableTextWidth = widthSize - getPaddingLeft() - getPaddingRight();
			// This is the width of the last allowed line, or 0 when the text does not reach it;
			// for example, with maxLines 2 it is the width of line index 1.
			float maxViewableLines = getLineCount() > maxLines - 1 ? getLayout().getLineWidth(maxLines - 1) : 0;

			if (getLineCount() > maxLines - 1)
			{

				int lastLineStart = getLayout().getLineStart(maxLines - 1);
				// Chips are searched from the end of the line before the last allowed one, so
				// every name on the last allowed line and beyond may be trimmed.
				int lastSentenceStart = getLayout().getLineEnd(maxLines - 2);

				int lastLineEnd = getLayout().getLineEnd(maxLines - 1);


				// Sample text that, measured at 18 dp, reserves room for the others chip.
				String more = "en 10 anderen";
				int moreWidth = getTextWidth(more, Utils.convertDpToPixel(this.getContext(), 18));
				ChipSpanNoBubble[] spans = builder.getSpans(lastSentenceStart, getText().length(), ChipSpanNoBubble.class);

				spans = this.calculateNameSpace(availableTextWidth, maxViewableLines, moreWidth, spans);

				// Everything from the first chip that does not fit to the end is deleted and
				// replaced by the others chip; edited blocks a second trim until updateNames runs
				// again.
				if (spans.length > 0)
				{
					int index = builder.getSpanStart(spans[0]);
					builder.delete(index, getText().length());
					createOthersSpan(spans);
					edited = true;
				}
				setText(builder);
			}

		}
	}

	/**
	 * Walks the chips forward, summing their widths at 18 dp, and returns the chips that remain
	 * once the running width plus additional reaches max; an empty result means all fit. It
	 * expects at least one chip. Example: with max 300, additional 60 and three chips of 100 each,
	 * the checks are 160, then 260, then 360, which reaches 300, so only the third chip is
	 * returned.
	 */
	private ChipSpanNoBubble[] calculateNameSpace(int max, float start, float additional, ChipSpanNoBubble[] spans)
	{
		Paint paint = new Paint();
		paint.setTextSize(Utils.convertDpToPixel(this.getContext(), 18));
		String text = getText().toString();
		boolean shouldAddMore = true;
		int size = 0;
		int taken = 0;

		// If the first chip alone (plus the others chip when more follow) already reaches max, the
		// loop is skipped and every chip is returned.
		size = spans[0].getSize(paint, text, builder.getSpanStart(spans[0]), builder.getSpanEnd(spans[0]), null);

		if (spans.length > 1)
			taken = size + Math.round(additional);
		else
			taken = size;

		if (taken >= max)
			shouldAddMore = false;

		// Reset so that taken counts only the chips already passed.
		taken = 0;
		while (shouldAddMore && spans.length > 0)
		{
			spans = builder.getSpans(builder.getSpanEnd(spans[0]), getText().length(), ChipSpanNoBubble.class);
			taken += size;
			if (spans.length > 0)
			{
				size = spans[0].getSize(paint, text, builder.getSpanStart(spans[0]), builder.getSpanEnd(spans[0]), null);
				if (taken + size + Math.round(additional) >= max)
					shouldAddMore = false;
			}
		}
		return spans;
	}

	private void createOthersSpan(ChipSpanNoBubble[] spans)
	{
		// The plural text is picked by the number of trimmed chips, and that count is also filled
		// into the text.
		String more = Constants.getQuantityString(R.plurals.other_ellipsize, spans.length, spans.length);
		SpannableString moreSpan = new SpannableString(more);
		moreSpan.setSpan(new ChipSpanNoBubble(getContext(), R.color.parro_white, true, null), 0,
		   more.length(),
		   Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(moreSpan);
	}

	/**
	 * Measures the tight glyph bounds at the given pixel size with a fresh Paint and the default
	 * typeface, rounded up.
	 */
	private int getTextWidth(String string, float size)
	{
		Rect bounds = new Rect();
		String text = string;
		Paint textPaint = new Paint();
		textPaint.setTextSize(size);
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int width = (int) Math.ceil(bounds.width());
		return width;
	}

	public void updateNames(List<RIdentityPrimer> identities)
	{
		// Clears the builder, so each call starts from an empty text with no spans.
		this.builder.clear();
		for (RIdentityPrimer anIdentity : identities)
		{
			String name;
			// Names longer than 30 characters become their first 27 characters plus three dots,
			// for exactly 30 characters.
			if (anIdentity.getName().length() > 30)
			{
				name = anIdentity.getName().substring(0, 27) + "...";
			} else name = anIdentity.getName();
			SpannableString nameSpan = new SpannableString(name);
			nameSpan.setSpan(new ChipSpanNoBubble(this.getContext(), R.color.parro_grey, anIdentity.self().getId()), 0,
			   name.length(),
			   Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Without delete permission a name gets no ClickableSpan, so the first-tap and
			// second-tap flow never starts.
			if (deleteNameAllowd) createClickableSpan(anIdentity, nameSpan, name);
			builder.append(nameSpan);
			builder.append(" ");
		}
		identityList = identities;
		// Resetting edited lets the next onMeasure trim the new list.
		this.edited = false;
		this.setText(builder);
	}

	/**
	 * First tap on a name: clears every SecondClickSpan and delete chip, so only one name is
	 * marked at a time. It then lays a SecondClickSpan and a delete chip over this name and
	 * removes this ClickableSpan, so the next tap on the name reaches the SecondClickSpan.
	 */
	protected void createClickableSpan(final RIdentityPrimer anIdentity, SpannableString nameSpan, String name)
	{
		nameSpan.setSpan(new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				// Offsets are read from builder, where append copied this span; offsets in
				// nameSpan would start at zero.
				int spanStart = builder.getSpanStart(this);
				int spanEnd = builder.getSpanEnd(this);

				SecondClickSpan[] spans = builder.getSpans(0, getText().length(), SecondClickSpan.class);
				for (int i = 0; i < spans.length; i++)
				{
					builder.removeSpan(spans[i]);
				}

				ChipSpanDeleteBubble[] buttons = builder.getSpans(0, getText().length(), ChipSpanDeleteBubble.class);
				for (int i = 0; i < buttons.length; i++)
				{
					builder.removeSpan(buttons[i]);
				}

				builder.setSpan(new SecondClickSpan()
				{
					@Override
					public void onClick(View widget)
					{
						// The identity is looked up by id in the current identityList, so the
						// listener gets the instance from the latest updateNames; with duplicate
						// ids, the last match wins.
						RIdentityPrimer identity = null;
						for (RIdentityPrimer candidate : identityList)
						{
							if (candidate.self().getId().equals(anIdentity.self().getId()))
								identity = candidate;
						}
						if (identity != null) secondClickListener.onClick(identity);
					}
				}, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				builder.setSpan(new ChipSpanDeleteBubble(NameBubbleTextView.this.getContext(), R.color.parro_primary, anIdentity.self().getId()),
				   spanStart,
				   spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.removeSpan(this);
				setText(builder);
			}
		}, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void setSecondClickListener(BubbleSecondClickListener secondClickListener)
	{
		this.secondClickListener = secondClickListener;
	}

	public interface BubbleSecondClickListener
	{
		public void onClick(RIdentityPrimer anIdentity);
	}

}
