/*
 * Cuts a TextView's text to a set number of lines and appends a tappable phrase that switches to
 * the full text. setExpandText registers a one-shot ToggleLayoutListener, because the view's
 * Layout and line count are reliable only after layout. That listener rewrites the text and,
 * through addClickableSpan, places a ToggleSpan over the phrase. When the shown form isn't the
 * expanded one (-1), a tap on the span calls setExpandText again with -1, giving the whole
 * originalText followed by the view_less phrase.
 */
package com.zalvevik.app713744883.cart

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.zalvevik.app713744883.R

class ReadMoreHelper(private val context: Context) {

    fun getContext(): Context {
        return context
    }

    fun setExpandText(tv: TextView, maxLength: Int, expandText: String, originalText: String,
                      txtColor: Int) {

        // The text from the first call is kept in the tag; later calls leave it.
        if (tv.tag == null) {
            tv.tag = tv.text
        }
        // Nothing changes yet: the listener runs on the next layout pass, when line breaks are
        // known.
        tv.viewTreeObserver.addOnGlobalLayoutListener(
                ToggleLayoutListener(maxLength, tv, expandText, this,
                        originalText, txtColor))
    }


    class ToggleLayoutListener(private val maxLength: Int, private val tv: TextView,
                               private val expandText: String,
                               private val helper: ReadMoreHelper,
                               private val originalText: String,
                               private val txtColor: Int) : ViewTreeObserver.OnGlobalLayoutListener {


        override fun onGlobalLayout() {

            val obs = tv.viewTreeObserver
            // Removed first so that the text it sets, which lays the view out again, does not run
            // it a second time.
            obs.removeGlobalOnLayoutListener(this)

            if (maxLength == 0) {

                val lineEndIndex = tv.layout.getLineEnd(0)
                // Shortens the line by expandText.length - 1 characters to make room for a space
                // and the phrase: a line end of 40 and a 9-character phrase keep the first 32
                // characters.
                val text = tv.text.subSequence(0, lineEndIndex - expandText.length + 1).toString() +
                        " " + expandText
                tv.text = text
                // Without LinkMovementMethod the ClickableSpan would receive no taps.
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.setText(helper.addClickableSpan(Html.fromHtml(tv.text.toString()), tv, maxLength, expandText,originalText, txtColor),
                        TextView.BufferType.SPANNABLE)

            } else if (maxLength > 0 && tv.lineCount > maxLength) {

                val lineEndIndex = tv.layout.getLineEnd(maxLength-1)
                val text = tv.text.subSequence(0, lineEndIndex - expandText.length + 1).toString() +
                        " " + expandText
                tv.text = text
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.setText(helper.addClickableSpan(Html.fromHtml(tv.text.toString()), tv, maxLength, expandText,originalText, txtColor),
                        TextView.BufferType.SPANNABLE)

            } else if (maxLength > 0 && tv.lineCount <= maxLength) {
                // The text fits, so the original is shown with no toggle.
                tv.text =  originalText
            } else {

                // Reached with a negative maxLength, such as the -1 that ToggleSpan passes: the
                // whole text is shown with the phrase after it, with no measuring.
                val text = originalText + " " + expandText

                tv.text = text
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.setText(helper.addClickableSpan(Html.fromHtml(tv.text.toString()), tv, maxLength, expandText,originalText, txtColor),
                        TextView.BufferType.SPANNABLE)

            }

        }
    }

    /**
     * The span covers the first occurrence of expandText; if the text lacks it, the builder is
     * returned with no span.
     */
    private fun addClickableSpan(spannable: Spanned, view: TextView, maxLength: Int, expandText: String, originalText: String,
                                 txtColor: Int): SpannableStringBuilder {
        val str = spannable.toString()
        val ssb = SpannableStringBuilder(spannable)

        if (str.contains(expandText)) {
            ssb.setSpan(ToggleSpan(view, maxLength,this,originalText, txtColor), str.indexOf(expandText),
                    str.indexOf(expandText) + expandText.length, 0)
        }

        return ssb

    }

    /**
     * Carries the maxLength the text was drawn with, so a tap knows which form is showing.
     */
    class ToggleSpan(private val view: TextView, private val maxLength: Int,
                     private val helper: ReadMoreHelper, private val originalText: String,
                     private val txtColor: Int) : ClickableSpan() {

        override fun onClick(widget: View) {

            // Setting the same params requests a new layout, which fires the listener that
            // setExpandText adds.
            view.layoutParams = view.layoutParams
            view.invalidate()

            if (maxLength != -1) {
                // Any cut form turns into the full text followed by the view_less phrase.
                helper.setExpandText(view, -1, helper.getContext().getString(R.string.view_less), originalText,
                        txtColor)
            } else {
                helper.setExpandText(view, txtColor, helper.getContext().getString(R.string.view_more), originalText,
                        txtColor)

            }
        }
    }

}
