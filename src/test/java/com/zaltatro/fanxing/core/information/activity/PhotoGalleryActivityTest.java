/*
 * Covers the photo list, gallery and comment pages. The album opens the gallery at the tapped
 * photo. Praise, comments and save act on the current photo, and the comment page sends with a
 * captcha and deletes. The gallery follows album reloads through a PhotoGalleyEvent on the default
 * EventBus. A reload with fewer photos resizes the pager and moves it back into range. The owner's
 * deletes shrink both pages until the gallery finishes and the album shows its no-data view.
 */
package com.zaltatro.fanxing.core.information.activity;

import static com.zaltatro.fanxing.user.activity.FxTestSupport.next;
import static com.zaltatro.fanxing.user.activity.FxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.information.event.PhotoGalleyEvent;
import com.zaltatro.fanxing.core.protocol.photo.entity.PhotoListInfoEntity;
import com.zaltatro.fanxing.user.activity.FxTestSupport;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import stubserver.FanxingApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoGalleryActivityTest {

    private static PhotoListActivity album(String uid, final int photos) throws Exception {
        final PhotoListActivity album = Robolectric.buildActivity(PhotoListActivity.class,
                new Intent().putExtra("uid", uid)).setup().get();
        // Waits until the adapter holds the given number of photos, so the grid can be clicked at
        // once.
        waitFor(() -> album.adapter.getCount() == photos);
        return album;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryPraisesCommentsWithCaptchaAndSaves() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        PhotoListActivity album = album("100002", 4);
        // Position 3 is the fourth of four photos, so the title reads 4/4, with praise shown as
        // its label and 2 comments.
        album.gridView.performItemClick(null, 3, 3);
        final PhotoGalleryActivity gallery = next(album);
        assertEquals("4/4 赞 2", text(gallery, R.id.common_title_text) + " " + text(gallery, R.id.photo_zan_text)
                + " " + text(gallery, R.id.photo_pinglun_text));
        // Delete stays hidden in another user's album.
        assertEquals(View.GONE, gallery.findViewById(R.id.photo_delete_layout).getVisibility());
        // The title's "more" popup leads to the feedback form.
        gallery.findViewById(R.id.common_title_right_image).performClick();
        gallery.popupWindow.getContentView().findViewById(R.id.feedback_text).performClick();
        assertEquals(FeedbackActivity.class.getName(), FxTestSupport.nextName(gallery));

        gallery.findViewById(R.id.photo_zan_layout).performClick();
        waitFor(() -> gallery.zanText.isSelected() && "1".equals(gallery.zanText.getText().toString()));
        // lastClickTime is set back to 0, so the quick second tap is not turned down as too soon
        // after the first.
        gallery.lastClickTime = 0;
        gallery.findViewById(R.id.photo_zan_layout).performClick();
        // The second tap takes the praise back: the count 1 gives way to the label, and the
        // selection is cleared.
        waitFor(() -> !gallery.zanText.isSelected() && "赞".equals(gallery.zanText.getText().toString()));

        gallery.findViewById(R.id.photo_pinglun_layout).performClick();
        final PhotoCommentActivity comments = next(gallery);
        waitFor(() -> comments.adapter.getCount() == 2);
        comments.findViewById(R.id.common_title_right_image).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        final ImageView code = (ImageView) send.findViewById(R.id.leavemessage_code_image);
        waitFor(() -> code.getDrawable() != null);
        ((EditText) send.findViewById(R.id.leavemessage_message_edit)).setText("真美");
        ((EditText) send.findViewById(R.id.leavemessage_code_edit))
                .setText(FanxingApi.captcha(CommonUtils.getDeviceId(comments), "photodiscuss"));
        // The code is asked for with the purpose photodiscuss, the one the comment page uses.
        send.findViewById(R.id.leavemessage_send_btn).performClick();
        waitFor(() -> comments.adapter.getCount() == 3);
        assertEquals("小明 真美", comments.adapter.getItem(0).nickName + " " + comments.adapter.getItem(0).content);
        // The album reloads and hands the gallery the new count.
        waitFor(() -> "3".equals(text(gallery, R.id.photo_pinglun_text)));
        ((ListView) comments.listView.getChildAt(0)).performItemClick(null, 1, 0);
        comments.alertDialog.findViewById(R.id.leavemessage_alertdialog_delete).performClick();
        // Deleting the new comment brings both the list and the gallery's count back to 2.
        waitFor(() -> comments.adapter.getCount() == 2 && "2".equals(text(gallery, R.id.photo_pinglun_text)));

        // Saving needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Waits until the fragment for the fourth photo has finished loading, with its progress
        // view gone, before save is tapped.
        waitFor(() -> {
            for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
                PhotoDetailFragment page = (PhotoDetailFragment) f;
                if (page.getArguments().getSerializable("photo").equals(gallery.photos.get(3))
                        && page.progressView.getVisibility() == View.GONE) {
                    return true;
                }
            }
            return false;
        });
        gallery.findViewById(R.id.photo_save_layout).performClick();
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // Exactly one jpg ends up in the Pictures directory.
        assertEquals(1, pictures.list((d, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void aShorterReloadedAlbumMovesTheGalleryToItsLastPhoto() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        PhotoListActivity album = album("100002", 4);
        album.gridView.performItemClick(null, 3, 3);
        PhotoGalleryActivity gallery = next(album);
        assertEquals("4/4", text(gallery, R.id.common_title_text));

        // The album reloads without its two newest photos (deleted elsewhere); this gallery deleted none.
        PhotoListInfoEntity reloaded = new PhotoListInfoEntity();
        reloaded.list = new ArrayList<>(gallery.photos.subList(2, 4));
        EventBus.getDefault().post(new PhotoGalleyEvent("change", reloaded));
        assertEquals("2/2", text(gallery, R.id.common_title_text));
        assertEquals(2, gallery.viewPager.getAdapter().getCount());
        // The gallery was at index 3. With 2 photos left it moves to the last one, index 1, and
        // shows that photo's praise and comment count.
        assertEquals(1, gallery.viewPager.getCurrentItem());
        assertEquals("赞 2", text(gallery, R.id.photo_zan_text) + " " + text(gallery, R.id.photo_pinglun_text));
    }

    @Test
    public void ownerDeletesPhotosUntilNoneAreLeft() throws Exception {
        FxTestSupport.loggedIn("fxdemo", "demo123");
        final PhotoListActivity album = album("100001", 2);
        // In the user's own album, position 0 opens the gallery at 1/2.
        album.gridView.performItemClick(null, 0, 0);
        final PhotoGalleryActivity gallery = next(album);
        assertEquals("1/2", text(gallery, R.id.common_title_text));

        gallery.findViewById(R.id.photo_delete_layout).performClick();
        // The positive button of the confirm dialog sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The album reloads with 1 photo, and the gallery follows to 1/1.
        waitFor(() -> album.adapter.getCount() == 1 && "1/1".equals(text(gallery, R.id.common_title_text)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        gallery.findViewById(R.id.photo_delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the last photo finishes the gallery and leaves the album empty, showing its
        // no-data view.
        waitFor(() -> gallery.isFinishing() && album.adapter.getCount() == 0);
        assertEquals(View.VISIBLE, album.noDataView.getVisibility());
        assertTrue(album.adapter.isEmpty());
    }
}
