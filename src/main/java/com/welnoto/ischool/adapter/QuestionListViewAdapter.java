/*
 * Binds each Question in a list to one row of the Q&A item layout for a list-style adapter, and
 * sets up every tap in that row. convert fills in the avatar, name, time, title and three
 * counters. It colors the follow and same-question labels from the item's flags, and it shows the
 * delete control only when the sender's uid equals the viewer id given to the constructor. Taps
 * either open the detail, forward or image screens, or call AppService asynchronously. The follow
 * and delete replies change the item or the shared list and call notifyDataSetChanged, so convert
 * runs again with the new state.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.activity.QADetailActivity;
import com.welnoto.ischool.activity.QAForwardActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseListAdapter;
import com.welnoto.ischool.base.BaseListViewHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.TimeUtils;
import com.welnoto.ischool.util.ToastyUtil;
import com.welnoto.ischool.view.AlertDialog;
import com.welnoto.ischool.view.NinePhotosLayout;
import com.welnoto.ischool.view.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问答列表
 *
 */
public class QuestionListViewAdapter extends BaseListAdapter<Question> {

    /**
     * Used for toasts, dialogs, resources and starting screens; the delete tap casts it to
     * Activity, so a context that is not an Activity fails there.
     */
    private Context context;

    /**
     * Id of the viewing user: rows whose sender uid matches it show the delete control and refuse
     * follow and same-question taps.
     */
    private long mUID;

    /**
     * The same list object that was handed to the base class constructor; delete removes from it,
     * and convert compares the position against its size to find the last row.
     */
    private List<Question> data = null;

    public QuestionListViewAdapter(List<Question> mlist, Context mContext, long muid) {
        super(mContext, mlist, R.layout.layout_item_school_qa);

        this.data = mlist;
        this.context = mContext;
        this.mUID = muid;
    }


    /**
     * Runs once per row it binds, with position as the row index; it resets the texts, colors,
     * visibility and listeners for the given item.
     */
    @Override
    public void convert(BaseListViewHolder holder, final Question item, final int position) {

        // A null icon skips the avatar call, leaving that image view as it was.
        if (item.sender.icon != null) {
            holder.setCircleAvatarByUrl(R.id.iv_school_avatar, item.sender.icon);
        }

        holder.setText(R.id.tv_school_name, item.sender.userName);
        holder.setText(R.id.tv_school_time, TimeUtils.millis2StringIschool(item.time, "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_school_content, item.title);

        // Counts above 99 collapse to a fixed label: 150 answers show 99+, while exactly 99 shows
        // 99.
        if (item.answerCount > 99) {
            holder.setText(R.id.tv_school_answer, ResourceHelper.getString(R.string.icon_answer) + " 回答 99+");
        } else {
            holder.setText(R.id.tv_school_answer, ResourceHelper.getString(R.string.icon_answer) + " 回答 " + item.answerCount);
        }
        if (item.followCount > 99) {
            holder.setText(R.id.tv_school_follow, ResourceHelper.getString(R.string.icon_follow) + " 关注 99+");
        } else {
            holder.setText(R.id.tv_school_follow, ResourceHelper.getString(R.string.icon_follow) + " 关注 " + item.followCount);
        }
        // The same-question count is printed as it is, with no 99+ cap.
        holder.setText(R.id.tv_school_same, ResourceHelper.getString(R.string.icon_samequestion) + " 同问 " + item.forwardCount);

        //是否显示删除按钮
        if (item.sender.uid == mUID) {
            holder.setViewVisible(R.id.tv_school_other, View.VISIBLE);
        } else {
            holder.setViewVisible(R.id.tv_school_other, View.GONE);
        }

        //判断是否已经关注
        if (item.isFollowed) {
            // Red marks a question the viewer already follows; white13 is used otherwise, and both
            // branches set a color so a reused row never keeps the old one.
            holder.setTextColor(R.id.tv_school_follow, ResourceHelper.getColor(R.color.red));
        } else {
            holder.setTextColor(R.id.tv_school_follow, ResourceHelper.getColor(R.color.white13));
        }

        //判断是否已经同问
        if (item.isForward) {
            holder.setTextColor(R.id.tv_school_same, ResourceHelper.getColor(R.color.red));
        } else {
            holder.setTextColor(R.id.tv_school_same, ResourceHelper.getColor(R.color.white13));
        }

        /**
         * 整个大区域的点击事件
         */
        holder.setViewOnClickListener(R.id.rootlayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root, title and answer taps each pass the whole question plus its id under
                // the same two keys, so the detail screen gets identical extras whichever of them
                // was tapped.
                HashMap<Object, Object> objectObjectHashMap = new HashMap<>();
                objectObjectHashMap.put("qa_question", item);
                objectObjectHashMap.put("qa_question_id", item.id);
                IntentUtil.newIntent(context, QADetailActivity.class, objectObjectHashMap);
            }
        });

        /**
         * 点击标题进入
         */
        holder.setViewOnClickListener(R.id.tv_school_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<Object, Object> objectObjectHashMap = new HashMap<>();
                objectObjectHashMap.put("qa_question", item);
                objectObjectHashMap.put("qa_question_id", item.id);
                IntentUtil.newIntent(context, QADetailActivity.class, objectObjectHashMap);
            }
        });

        /**
         * 点击回答进入详情
         */
        holder.setViewOnClickListener(R.id.tv_school_answer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<Object, Object> objectObjectHashMap = new HashMap<>();
                objectObjectHashMap.put("qa_question", item);
                objectObjectHashMap.put("qa_question_id", item.id);
                IntentUtil.newIntent(context, QADetailActivity.class, objectObjectHashMap);
            }
        });
        /**
         * 点击关注
         */
        holder.setViewOnClickListener(R.id.tv_school_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: own question first, then already followed, and only
                // then the network call, so neither rejected case sends a request.
                if (item.sender.uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cannot_follow), Toast.LENGTH_SHORT).show();
                } else {
                    if (item.isFollowed) {
                        Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_is_followed), Toast.LENGTH_SHORT).show();
                    } else {
                        AppService.getInstance().followQuestionAsync(item.id, new IAsyncCallback<ApiResult>() {
                            @Override
                            public void onError(ErrorInfo error) {

                            }

                            @Override
                            public void onComplete(ApiResult result) {
                                // On result code 0 the local item is updated in place instead of
                                // being reloaded: followCount rises by one and isFollowed becomes
                                // true, and the refresh reruns convert, so the label turns red and
                                // 99 followers now read 99+.
                                if (result.resultCode == 0) {
                                    item.followCount++;
                                    item.isFollowed = true;
                                    notifyDataSetChanged();

                                } else {
                                    Toasty.warning(context, result.resultMsg, Toast.LENGTH_SHORT, true).show();
                                }
                            }
                        });
                    }
                }
            }
        });
        /**
         * 点击同问
         */
        holder.setViewOnClickListener(R.id.tv_school_same, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard order as follow, but an accepted tap opens the forward screen instead
                // of calling the service, passing the question and this row's position.
                if (item.sender.uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cannot_forward), Toast.LENGTH_SHORT).show();
                } else {
                    if (item.isForward) {
                        Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_is_forwarded2), Toast.LENGTH_SHORT).show();
                    } else {
                        HashMap<Object, Object> objectObjectHashMap = new HashMap<>();
                        objectObjectHashMap.put("qa_question", item);
                        objectObjectHashMap.put("question_list_position", position);
                        IntentUtil.newIntent(context, QAForwardActivity.class, objectObjectHashMap);
                    }

                }
            }
        });

        /**
         * 点击删除
         */
        holder.setViewOnClickListener(R.id.tv_school_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //创建一个弹出dialog
                List<String> list = new ArrayList<>();
                // The picker holds one delete entry, and onItemClick never reads which, so picking
                // it always leads to the confirmation alert.
                list.add(ResourceHelper.getString(R.string.delete));
                SelectDialog dialog = new SelectDialog(((Activity)context), R.style.transparentFrameWindowStyle,
                        new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                                // Deleting takes two steps, picking the entry and then confirming
                                // here; the cancel listener does nothing.
                                new AlertDialog(context).builder()
                                        .setTitle("警告")
                                        .setMsg("确定删除这条问题吗？")
                                        .setPositiveButton("确认删除", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //删除我的提问接口
                                                AppService.getInstance().deleteQuestionAsync(item.id, new IAsyncCallback<ApiResult>() {
                                                    // A transport error shows a fixed retry message, and
                                                    // the row stays in the list.
                                                    @Override
                                                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                                                        ToastyUtil.showError("删除失败，请重新再试！");
                                                    }

                                                    @Override
                                                    public void onComplete(ApiResult apiResult) {
                                                        // A null result does nothing; a non-zero code shows
                                                        // the server's message and keeps the row.
                                                        if (apiResult != null) {
                                                            if (apiResult.resultCode == 0) {
                                                                // Removes the question bound to this row,
                                                                // then refreshes the list and sends two local
                                                                // broadcasts so other screens can drop the deleted
                                                                // question.
                                                                data.remove(item);
                                                                notifyDataSetChanged();
                                                                // A receiver reacts only to the exact action text it
                                                                // registered, so these literals must stay in step
                                                                // with whoever listens for them.
                                                                Intent intent = new Intent("com.welnoto.ischool.action.delete_send_succeed");
                                                                BroadcastUtil.getLocalBroadcastInstance()
                                                                        .sendBroadcast(intent);

                                                                //重置聊天信息的提问消息
                                                                Intent questionIntent = new Intent("com.welnoto.ischool.action.delete_quesation_delete_succeed");
                                                                BroadcastUtil.getLocalBroadcastInstance()
                                                                        .sendBroadcast(questionIntent);

                                                            } else {
                                                                ToastyUtil.showError(apiResult.resultMsg);
                                                            }
                                                        }

                                                    }
                                                });

                                            }
                                        })
                                        .setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        })
                                        .show();
                            }
                        }, list);

                dialog.show();

            }
        });
        //这是你要显示的照片url
        final ArrayList<String> photos = new ArrayList<>();
        // Copies the URLs into an ArrayList because putStringArrayListExtra needs that type.
        // This loop skips a null attachs list.
        for (int i=0; item.attachs != null && i<item.attachs.size(); i++) {
            photos.add(item.attachs.get(i));
        }
        //按照9加载
        int ninePhotos = (int)context.getResources().getDimension(R.dimen.qa_item_padding_size);
        int ninePhotosspacing_size = (int)context.getResources().getDimension(R.dimen.nine_photos_spacing_size);
        // Three columns share what is left after two spacings and two paddings: on a 1080 px
        // screen with 10 px spacing and 30 px padding, (1080 - 20 - 60) / 3 = 333 after integer
        // division.
        int contentWidth = (ScreenUtil.getScreenWidth() - (ninePhotosspacing_size*2) - (ninePhotos*2))/3;
        // The cast requires the layout's nineLayout view to be a NinePhotosLayout.
        NinePhotosLayout view = (NinePhotosLayout)holder.getView(R.id.nineLayout);
        view.setData(photos, contentWidth);
        // Inside the delegate, position is the index of the tapped photo and hides the row
        // position; photos is the list captured for this row.
        view.setDelegate(new NinePhotosLayout.Delegate() {
            @Override
            public void onClickNinePhotoItem(View itemView, int position, String url, List<String> urls) {
                Intent intent = new Intent(context, ImagesActivity.class);
                intent.putStringArrayListExtra("extra_images", photos);
                intent.putExtra("image_index", position);
                context.startActivity(intent);
            }
        });

        //是否显示最后一个线条
        if (position == data.size()-1) {
            // With five questions, only position 4 hides its divider, so the list ends without a
            // trailing line.
            holder.setViewVisible(R.id.divider, View.GONE);
        } else {
            holder.setViewVisible(R.id.divider, View.VISIBLE);
        }

    }

}
