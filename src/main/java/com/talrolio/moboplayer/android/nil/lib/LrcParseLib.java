/*
 * Parses LRC lyric text into Subtitle.SubtitleItem entries, consuming the content from the left. A
 * "[" at the very start marks a tag, and anything else up to the next "[" is text. Time tags set
 * begin and end times, and each text run completes one item and opens the next. The finished array
 * is kept in subtitleArray for getSubtitleArray.
 */
package com.talrolio.moboplayer.android.nil.lib;

import java.util.ArrayList;

public class LrcParseLib {
    Subtitle.SubtitleItem[] subtitleArray = null;

    public Subtitle.SubtitleItem[] parseByContent(String content) {
        Subtitle.SubtitleItem currentItem = new Subtitle.SubtitleItem();
        ArrayList<Subtitle.SubtitleItem> itemList = new ArrayList<Subtitle.SubtitleItem>();

        // Counts time tags since the last text run; it decides whether a tag starts the current
        // item or closes it.
        int timeCount = 0;

        /*[ar:]＃艺术家  演唱者
[ti:]＃标题  歌名
[al:]＃专集名称
[by: ]
[offset:500]＃时间补偿值，其单位是毫秒。
正值表示整体提前，负值相反。
这是用于总体调整显示快慢的。*/

        while (content != null) {
            int pos_1 = content.indexOf("[");
            int pos_2 = content.indexOf("]");

            // an unclosed bracket is kept as plain text
            if (pos_2 < 0) {
                pos_1 = -1;
            }

            String currentText;

            if (pos_1 == 0 && pos_2 > 0) {
                currentText = content.substring(pos_1 + 1, pos_2);
                if (currentText.toLowerCase().startsWith("ar:") || currentText.toLowerCase().startsWith("ti:") || currentText.toLowerCase().startsWith("al:") || currentText.toLowerCase().startsWith("by:") || currentText.toLowerCase().startsWith("offset:")) {
                    // metadata tags are skipped
                } else {
                    long time = parseTime(currentText);

                    // First tag of a group. It sets the item's start unless one is already set,
                    // and ends the previous item at this time. "[00:01.00]A[00:02.00]B" gives A
                    // from 1000 to 2000 and B from 2000.
                    if (timeCount == 0) {
                        if (currentItem.beginTime == 0) {
                            currentItem.beginTime = time;
                        }

                        if (currentItem.titleIndex != 0) {
                            itemList.get(currentItem.titleIndex - 1).endTime = time;
                        }
                    } else {
                        // A further tag in a row closes the current item without text and opens a
                        // new one at its time. "[00:01.00][00:03.00]A" yields an empty item from
                        // 1000 to 3000, then A starting at 3000.
                        currentItem.endTime = time;
                        itemList.add(currentItem);

                        currentItem = new Subtitle.SubtitleItem();
                        currentItem.titleIndex = itemList.size();
                        currentItem.beginTime = time;
                    }

                    timeCount++;
                }

                // Drops the tag together with its "]".
                content = content.substring(pos_2 + 1);

            } else {
                // Text ends the tag group, so the next tag is again treated as a group start.
                timeCount = 0;

                if (pos_1 == -1) {
                    currentText = content;
                } else {
                    currentText = content.substring(0, pos_1);
                    content = content.substring(pos_1);
                }

                currentItem.content = currentText;
                itemList.add(currentItem);

                currentItem = new Subtitle.SubtitleItem();
                // titleIndex is the item's position in itemList, which lets the next group start
                // set the previous item's endTime.
                currentItem.titleIndex = itemList.size();

                if (pos_1 == -1) {
                    break;
                }

            }
        }

        subtitleArray = new Subtitle.SubtitleItem[itemList.size()];

        for (int i = 0; i < itemList.size(); i++) {
            subtitleArray[i] = itemList.get(i);
        }

        return subtitleArray;
    }

    /**
     * 2:48.68
     **/
    private long parseTime(String content) {
        // Digits after "." are a decimal fraction of a second: "2:48.68" gives (2*60+48)*1000+680
        // = 168680. Without ":" the result is 0.
        int min = 0;
        int sec = 0;
        int msec = 0;

        if (content.contains(":")) {
            int index1 = content.indexOf(":");

            min = Global.parseInt(content.substring(0, index1));

            content = content.substring(index1 + 1);

            if (content.contains(".")) {
                int index2 = content.indexOf(".");

                sec = Global.parseInt(content.substring(0, index2));
                // Pads or cuts the fraction to three digits: ".5" gives 500 and ".123456" gives
                // 123.
                msec = Global.parseInt((content.substring(index2 + 1) + "000").substring(0, 3));
            } else {
                sec = Global.parseInt(content);
            }
        }

        return (min * 60 + sec) * 1000 + msec;
    }

    /**
     * Returns the last parsed array, or null before any parse.
     */
    Subtitle.SubtitleItem[] getSubtitleArray() {
        return subtitleArray;
    }
}
