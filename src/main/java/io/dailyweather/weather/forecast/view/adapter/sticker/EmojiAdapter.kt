/*
 * Binds a list of emoji strings to TextView cells. The adapter owns no state beyond the list and
 * the listener, and taps pass the emoji string itself rather than its position.
 */
package io.dailyweather.weather.forecast.view.adapter.sticker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.dailyweather.weather.forecast.R

/**
 * The share screen's emoji grid: one emoji a cell; a tap hands the emoji to the listener.
 */
class EmojiAdapter(private val emojis: ArrayList<String>, private val listener: OnEmojiListener) :
    RecyclerView.Adapter<EmojiAdapter.ViewHolder>() {

    /**
     * The root of item_emoji must be a TextView, or this cast fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emoji, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvEmoji.text = emojis[position]
        // The lambda keeps the position from bind time, so the list must not change without
        // notifying the adapter.
        holder.tvEmoji.setOnClickListener { listener.onItemClick(emojis[position]) }
    }

    override fun getItemCount(): Int = emojis.size

    inner class ViewHolder(val tvEmoji: TextView) : RecyclerView.ViewHolder(tvEmoji)

    interface OnEmojiListener {
        fun onItemClick(emoji: String)
    }
}
