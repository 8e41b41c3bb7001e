/*
 * Builds the rows of a chat list from a list of IMChatMsgDetail messages: getItemViewType sorts
 * each message into one of six layouts by its direction (msgType) and content kind (imType), and
 * getView hands the row to the matching displayView method, which inflates or reuses a view holder
 * and fills in avatar, time, content and send state. Outgoing rows show a retry icon that marks
 * the message as sending and passes it to the registered ReSendMessageListener. Voice rows send
 * clicks to viewPlayAnim, which shares static animation state and one MediaPlayTools field across
 * rows and stops any clip still playing before starting another. When a clip finishes, an unread
 * incoming voice message is marked read, saved on a background thread and the list is redrawn.
 * Long presses on text rows offer to copy the plain text.
 */
package com.rd.mbservice.voice.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.utils.ImageLoaderUtils;
import com.rd.mbservice.utils.MultithreadManager;
import com.rd.mbservice.voice.model.ConversationInfo;
import com.rd.mbservice.voice.model.IMChatMsgDetail;
import com.rd.mbservice.voice.thread.MsgUpdateDBThread;
import com.rd.mbservice.voice.tools.MediaPlayTools;
import com.rd.mbservice.voice.tools.VoiceTools;
import com.rd.mbservice.voice.voip.im.ImageShowActivity;
import com.jaltatia.mobile.leviathan.widget.RoundedImageView;

import java.io.File;
import java.util.List;

public class NewChatListAdapter extends BaseAdapter {
    public static final int TYPE_VOICE_PLAYING = 3;
    public static final int TYPE_VOICE_STOP = 4;
    /**
     * viewPlayAnim starts a new clip only while this holds TYPE_VOICE_STOP; it is set back to that
     * value when a playing clip is stopped or a clip finishes.
     */
    public int vPlayState = TYPE_VOICE_STOP;
    /**
     * Static, so the running animation and its image view are shared by every adapter instance;
     * releaseAnim uses them to stop the animation and reset the image of whichever row started it.
     */
    static AnimationDrawable vAnimDra = null;
    static ImageView vAnimImage;

    private Context context;
    /**
     * The list is kept by reference, so changes made to it elsewhere show up on the next redraw;
     * it may be null, which getCount treats as empty.
     */
    private List<IMChatMsgDetail> values;
    private LayoutInflater mInflater;

    /**
     * May stay null; a retry click then only changes the row and the message's send state.
     */
    private ReSendMessageListener resendListener;
    /**
     * Null until the first voice click; each click in viewPlayAnim replaces it with a fresh
     * instance.
     */
    private MediaPlayTools mediaPlayTools;
    /**
     * Supplies the peer's avatar for incoming rows, so it must be non-null before any incoming
     * message is shown.
     */
    private ConversationInfo conversationInfo;

    public NewChatListAdapter(Context context, List<IMChatMsgDetail> values, ConversationInfo conversationInfo) {
        this.context = context;
        this.values = values;
        this.conversationInfo = conversationInfo;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * 获取数据集条数
     */
    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data has
        // arrived.
        return values == null ? 0 : values.size();
    }


    @Override
    public IMChatMsgDetail getItem(int position) {
        // Out-of-range positions give null rather than an exception; getItemViewType and the
        // display methods call the result without checking, so they rely on the list view asking
        // only for positions below getCount.
        return position >= 0 && position < getCount() ? values.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Item布局个数
     */
    @Override
    public int getViewTypeCount() {
        // Must match the six values 0 to 5 that getItemViewType returns; the list view keeps a
        // recycle pool per type, so a convertView handed to a display method comes from a row of
        // the same type, and casting its tag to that type's holder works.
        return 6;
    }


    // 0/1/2：自己发出的文字/图片/语音 3/4/5：对方发来的文字/图片/语音
    @Override
    public int getItemViewType(int position) {
        // Per the comment above, msgType 1 is outgoing and anything else incoming; imType 0 is
        // text, 1 picture and any other value voice. For example msgType 1 with imType 1 gives 1
        // (own picture), and msgType 0 with imType 2 gives 5 (peer's voice).
        IMChatMsgDetail msgDetail = getItem(position);
        int type = 1;
        if (msgDetail.getMsgType() == 1) {
            if (msgDetail.getImType() == 0) {
                type = 0;
            } else if (msgDetail.getImType() == 1) {
                type = 1;
            } else {
                type = 2;
            }
        } else {
            if (msgDetail.getImType() == 0) {

                type = 3;
            } else if (msgDetail.getImType() == 1) {

                type = 4;
            } else {
                type = 5;
            }
        }


        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Each value 0 to 5 has its own case.
        switch (getItemViewType(position)) {
            case 0:
                view = displayView0(position, convertView);
                break;
            case 1:
                view = displayView1(position, convertView);
                break;
            case 2:
                view = displayView2(position, convertView);
                break;
            case 3:
                view = displayView3(position, convertView);
                break;
            case 4:
                view = displayView4(position, convertView);
                break;
            case 5:
                view = displayView5(position, convertView);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Replacing the reference and notifying makes the list rebind its visible rows; updateAdapter
     * passes the current list back in just to force that redraw.
     */
    public void setValues(List<IMChatMsgDetail> values) {
        this.values = values;
        notifyDataSetChanged();
    }

    /**
     * The holder classes cache each row's child views so findViewById runs only when a row is
     * first inflated; the holder lives in the row view's tag.
     */
    public class HolderView_0 {
        //自己说的话
        public RoundedImageView riv_photo;
        public TextView tv_time;
        public TextView tv_content;
        public ImageView failed_iv;
        public ProgressBar sending_pb;
    }

    public class HolderView_1 {
        //自己发的图片
        public RoundedImageView riv_photo;
        public RoundedImageView iv_content;
        public TextView tv_time;
        public ImageView failed_iv;
        public ProgressBar sending_pb;
    }

    public class HolderView_2 {
        //自己发的语音
        public RoundedImageView riv_photo;
        public TextView tv_time;
        public ProgressBar sending_pb;
        public ImageView failed_iv;
        public TextView tv_voice_length;
        public ImageView iv_voice_right;
    }

    public class HolderView_3 {
        //对方发过来的消息
        public RoundedImageView riv_photo;
        public TextView tv_time;
        public TextView tv_content;
    }

    public class HolderView_4 {
        //对方发过来的图片
        public RoundedImageView riv_photo;
        public RoundedImageView iv_content;
        public TextView tv_time;
    }

    public class HolderView_5 {
        //对方发过来的语音
        public RoundedImageView riv_photo;
        public TextView tv_time;
        public ImageView iv_unread;
        public TextView tv_voice_length;
        public ImageView iv_voice_left;
    }


    private View displayView0(int position, View convertView) {
        //自己说的话
        HolderView_0 holderView = null;
        // A fresh row is inflated and its children looked up once; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chart_type0, null);
            holderView = new HolderView_0();

            holderView.riv_photo = (RoundedImageView) convertView.findViewById(R.id.riv_photo);
            holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holderView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holderView.failed_iv = (ImageView) convertView.findViewById(R.id.failed_iv);
            holderView.sending_pb = (ProgressBar) convertView.findViewById(R.id.sending_pb);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView_0) convertView.getTag();
        }
        final IMChatMsgDetail msgDetail = getItem(position);

        // Every outgoing row shows the user's own avatar from ConfigInfo, while incoming rows take
        // the peer's from conversationInfo.
        String imageUrl = ConfigInfo.getHeadIcoUrl();
        ImageLoaderUtils.getInstance().displayImage(imageUrl, holderView.riv_photo);
        holderView.tv_time.setText(msgDetail.getDateCreated());
        String content = msgDetail.getMsgContent();
        // The content is parsed as HTML so markup shows as formatting; the copy action gets
        // spannedText.toString(), which holds only the visible text without tags.
        Spanned spannedText = Html.fromHtml(content);
        holderView.tv_content.setText(spannedText);
        // The listener is set again on every bind, so a recycled row copies the text of the
        // message it now shows.
        holderView.tv_content.setOnLongClickListener(copyOnLongClick(spannedText.toString()));

        // 发送状态：1 失败，2 发送中，3 成功
        if (msgDetail.getSendType() == 1) {
            // A failed message shows the retry icon and hides the spinner.
            holderView.failed_iv.setVisibility(View.VISIBLE);
            holderView.sending_pb.setVisibility(View.GONE);
            // The anonymous listener needs a final reference to reach the holder of this row.
            final HolderView_0 clickHolder = holderView;
            holderView.failed_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click switches the row to the sending look and sets sendType to 2 on the
                    // message first, so a redraw before the resend completes still shows the
                    // spinner; without a listener the message stays marked as sending.
                    clickHolder.failed_iv.setVisibility(View.GONE);
                    clickHolder.sending_pb.setVisibility(View.VISIBLE);
                    msgDetail.setSendType(2);
                    if (resendListener != null) {
                        resendListener.resend(msgDetail);
                    }
                }
            });
        } else {
            holderView.failed_iv.setVisibility(View.GONE);
        }
        // State 1 has already hidden the spinner above, so only states 2 and 3 change it here.
        if (msgDetail.getSendType() == 2) {
            holderView.sending_pb.setVisibility(View.VISIBLE);
        } else if (msgDetail.getSendType() == 3) {
            holderView.sending_pb.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View displayView1(int position, View convertView) {
        HolderView_1 holderView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chart_type1, null);
            holderView = new HolderView_1();

            holderView.riv_photo = (RoundedImageView) convertView.findViewById(R.id.riv_photo);
            holderView.iv_content = (RoundedImageView) convertView.findViewById(R.id.iv_content);
            holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holderView.failed_iv = (ImageView) convertView.findViewById(R.id.failed_iv);
            holderView.sending_pb = (ProgressBar) convertView.findViewById(R.id.sending_pb);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView_1) convertView.getTag();
        }
        final IMChatMsgDetail msgDetail = getItem(position);

        String imageUrl = ConfigInfo.getHeadIcoUrl();
        ImageLoaderUtils.getInstance().displayImage(imageUrl, holderView.riv_photo);
        holderView.tv_time.setText(msgDetail.getDateCreated());

        if (msgDetail.getSendType() == 1) {
            holderView.failed_iv.setVisibility(View.VISIBLE);
            holderView.sending_pb.setVisibility(View.GONE);
            final HolderView_1 clickHolder = holderView;
            holderView.failed_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHolder.failed_iv.setVisibility(View.GONE);
                    clickHolder.sending_pb.setVisibility(View.VISIBLE);
                    msgDetail.setSendType(2);
                    if (resendListener != null) {
                        resendListener.resend(msgDetail);
                    }
                }
            });
        } else {
            holderView.failed_iv.setVisibility(View.GONE);
        }
        if (msgDetail.getSendType() == 2) {
            holderView.sending_pb.setVisibility(View.VISIBLE);
        } else if (msgDetail.getSendType() == 3) {
            holderView.sending_pb.setVisibility(View.GONE);
        }

        // The thumbnail sits in a small folder next to the full image: for example /a/b/pic.jpg is
        // shown from /a/b/small/pic.jpg, while the full path goes to the image viewer.
        final String imgPath = msgDetail.getFilePath();
        File file = new File(imgPath);
        String smallImage = file.getParent() + "/small/" + file.getName();
        Uri uri = Uri.fromFile(new File(smallImage));
        ImageLoaderUtils.getInstance().displayImage(uri.toString(), holderView.iv_content);

        holderView.iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageShowActivity.class);
                intent.putExtra("imageUrl", imgPath);
                // NEW_TASK lets startActivity work when the adapter was given a context that is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private View displayView2(int position, View convertView) {
        HolderView_2 holderView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chart_type2, null);
            holderView = new HolderView_2();

            holderView.riv_photo = (RoundedImageView) convertView.findViewById(R.id.riv_photo);
            holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holderView.sending_pb = (ProgressBar) convertView.findViewById(R.id.sending_pb);
            holderView.failed_iv = (ImageView) convertView.findViewById(R.id.failed_iv);
            holderView.tv_voice_length = (TextView) convertView.findViewById(R.id.tv_voice_length);
            holderView.iv_voice_right = (ImageView) convertView.findViewById(R.id.iv_voice_right);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView_2) convertView.getTag();
        }
        final IMChatMsgDetail msgDetail = getItem(position);

        String imageUrl = ConfigInfo.getHeadIcoUrl();
        ImageLoaderUtils.getInstance().displayImage(imageUrl, holderView.riv_photo);
        holderView.tv_time.setText(msgDetail.getDateCreated());

        if (msgDetail.getSendType() == 1) {
            holderView.failed_iv.setVisibility(View.VISIBLE);
            holderView.sending_pb.setVisibility(View.GONE);
            final HolderView_2 clickHolder = holderView;
            holderView.failed_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickHolder.failed_iv.setVisibility(View.GONE);
                    clickHolder.sending_pb.setVisibility(View.VISIBLE);
                    msgDetail.setSendType(2);
                    if (resendListener != null) {
                        resendListener.resend(msgDetail);
                    }
                }
            });
        } else {
            holderView.failed_iv.setVisibility(View.GONE);
        }
        if (msgDetail.getSendType() == 2) {
            holderView.sending_pb.setVisibility(View.VISIBLE);
        } else if (msgDetail.getSendType() == 3) {
            holderView.sending_pb.setVisibility(View.GONE);
        }

        // The duration is shown as a number of seconds with an s suffix, for example 12 becomes
        // 12s.
        holderView.tv_voice_length.setText(msgDetail.getDuration() + "s");
        final HolderView_2 clickHolder = holderView;
        holderView.iv_voice_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vPlayState is read when the click happens, not when the row was bound, so it
                // reflects the current playback.
                viewPlayAnim(clickHolder.iv_voice_right, msgDetail, vPlayState);
            }
        });
        return convertView;
    }

    private View displayView3(int position, View convertView) {
        //对方发过来的消息
        HolderView_3 holderView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chart_type3, null);
            holderView = new HolderView_3();

            holderView.riv_photo = (RoundedImageView) convertView.findViewById(R.id.riv_photo);
            holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holderView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView_3) convertView.getTag();
        }
        IMChatMsgDetail msgDetail = getItem(position);

        // Incoming rows show the peer's avatar, which needs conversationInfo to be set.
        String imageUrl = conversationInfo.getToIconUrl();
        ImageLoaderUtils.getInstance().displayImage(imageUrl, holderView.riv_photo);

        // As in the outgoing text row, the HTML is rendered and only its plain text is offered for
        // copying.
        Spanned spannedText = Html.fromHtml(msgDetail.getMsgContent());
        holderView.tv_content.setText(spannedText);
        holderView.tv_content.setOnLongClickListener(copyOnLongClick(spannedText.toString()));


        holderView.tv_time.setText(msgDetail.getDateCreated());
        return convertView;
    }

    private View displayView4(int position, View convertView) {
        HolderView_4 holderView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chart_type4, null);
            holderView = new HolderView_4();

            holderView.riv_photo = (RoundedImageView) convertView.findViewById(R.id.riv_photo);
            holderView.iv_content = (RoundedImageView) convertView.findViewById(R.id.iv_content);
            holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView_4) convertView.getTag();
        }

        final IMChatMsgDetail msgDetail = getItem(position);

        String imageUrl = conversationInfo.getToIconUrl();
        ImageLoaderUtils.getInstance().displayImage(imageUrl, holderView.riv_photo);
        holderView.tv_time.setText(msgDetail.getDateCreated());

        final String imgPath = msgDetail.getFilePath();
        File file = new File(imgPath);
        String smallImage = file.getParent() + "/small/" + file.getName();
        Uri uri = Uri.fromFile(new File(smallImage));
        // Same thumbnail lookup as for outgoing pictures, with the full path handed to the viewer
        // on click.
        ImageLoaderUtils.getInstance().displayImage(uri.toString(), holderView.iv_content);


        holderView.iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageShowActivity.class);
                intent.putExtra("imageUrl", imgPath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private View displayView5(int position, View convertView) {
        HolderView_5 holderView = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_chart_type5, null);
            holderView = new HolderView_5();

            holderView.riv_photo = (RoundedImageView) convertView.findViewById(R.id.riv_photo);
            holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holderView.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
            holderView.tv_voice_length = (TextView) convertView.findViewById(R.id.tv_voice_length);
            holderView.iv_voice_left = (ImageView) convertView.findViewById(R.id.iv_voice_left);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView_5) convertView.getTag();
        }
        final IMChatMsgDetail msgDetail = getItem(position);

        String imageHeadUrl = conversationInfo.getToIconUrl();
        ImageLoaderUtils.getInstance().displayImage(imageHeadUrl, holderView.riv_photo);
        holderView.tv_time.setText(msgDetail.getDateCreated());

        // INVISIBLE rather than GONE keeps the dot's space in the layout, so the bubble does not
        // shift when the message becomes read.
        if (msgDetail.getIsUnread()) {
            holderView.iv_unread.setVisibility(View.VISIBLE);
        } else {
            holderView.iv_unread.setVisibility(View.INVISIBLE);
        }

        holderView.tv_voice_length.setText(msgDetail.getDuration() + "s");

        final HolderView_5 clickHolder = holderView;

        holderView.iv_voice_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both voice layouts share this path, so playing an incoming clip also resets the
                // animation of any outgoing row and the reverse.
                viewPlayAnim(clickHolder.iv_voice_left, msgDetail, vPlayState);
            }
        });
        return convertView;
    }


    /**
     * The voice image must hold an AnimationDrawable; a failed cast or any error during playback
     * setup is caught and only printed. A clip plays only if its path is non-empty and
     * VoiceTools.isLocalAmr accepts it.
     */
    public void viewPlayAnim(ImageView iView, final IMChatMsgDetail detail, int state) {
        // Runs first because vAnimDra and vAnimImage still point at the previously clicked row,
        // whose image must be reset before they are replaced.
        releaseAnim();//置回初始播放图片
        String path = detail.getFilePath();

        // Only a clip that is still playing needs stopping; a finished one has already set the
        // state back to stop.
        if (mediaPlayTools != null && mediaPlayTools.isPlaying()) {//进入方法时先停止之前正在播放的语音
            mediaPlayTools.stop();
            vPlayState = TYPE_VOICE_STOP;
        }

        // A new player is created on every click, after any old clip has been stopped above.
        mediaPlayTools = new MediaPlayTools();
        try {
            vAnimDra = (AnimationDrawable) iView.getDrawable();
            if (!TextUtils.isEmpty(path) && VoiceTools.isLocalAmr(path)) {
                if (vPlayState == TYPE_VOICE_PLAYING) {
                    vAnimImage = iView;
                } else if (vPlayState == TYPE_VOICE_STOP) {
                    mediaPlayTools.playVoice(path, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // When the clip ends the animation is reset, the state goes back to
                            // stop so the next click can play, and the message may be marked read.
                            releaseAnim();//播放完成返回初始状态
                            vPlayState = TYPE_VOICE_STOP;
                            updateAdapter(detail);
                        }
                    });
                }
                // The animation runs whenever the path is accepted, in both state branches.
                vAnimDra.start();//开始动画
            }
            // Recording the view even when the path is rejected lets the next releaseAnim reset
            // this row's image.
            vAnimImage = iView;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only incoming messages (msgType 0) that are still unread change: the flag is cleared in
     * memory, the database write goes to MultithreadManager to run off the UI thread, and the list
     * is redrawn so the unread dot disappears.
     */
    private void updateAdapter(IMChatMsgDetail chatInfo) {
        if (chatInfo.getMsgType() == 0 && chatInfo.getIsUnread()) {//未读改成已读
            chatInfo.setIsUnread(false);
            MultithreadManager.getInstance().submit(new MsgUpdateDBThread(chatInfo));
            setValues(this.values);
        }
    }

    /**
     * A long press on a text shows CopyAndPastePopWin's copy button, which puts the text on the clipboard.
     */
    private View.OnLongClickListener copyOnLongClick(final String text) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A one-element array lets the copy click listener reach the popup that is
                // returned by the very call it is passed to, which a local variable could not do
                // since it is assigned only after the listener is built.
                final PopupWindow[] pop = new PopupWindow[1];
                pop[0] = CopyAndPastePopWin.initPopWin(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View copy) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip has no label and holds the plain text captured when the
                        // listener was built.
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
                        pop[0].dismiss();
                    }
                }, CopyAndPastePopWin.TYPY_COPY);
                pop[0].showAsDropDown(v);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        };
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null turns resending
     * off.
     */
    public void setReSendMessageListener(ReSendMessageListener reSendMessageListener) {
        this.resendListener = reSendMessageListener;
    }


    /**
     * Implemented by the screen that can actually send again; it is called from the retry click
     * after the message has already been set to sendType 2.
     */
    public interface ReSendMessageListener {
        public void resend(IMChatMsgDetail chatInfo);
    }

    /**
     * Does nothing until an animation has been recorded; it then expects vAnimImage to be set as
     * well, stops the shared animation and puts a resource back on that image chosen by the view's
     * id, the same resource for both the incoming and the outgoing voice view.
     */
    public void releaseAnim() {
        if (vAnimDra != null) {
            vAnimDra.stop();
            int id = 0;
            if (vAnimImage.getId() == R.id.iv_voice_left) {
                id = R.anim.voice_play_to;
            } else if (vAnimImage.getId() == R.id.iv_voice_right) {
                id = R.anim.voice_play_to;
            }
            vAnimImage.setImageResource(id);
        }
    }
}
