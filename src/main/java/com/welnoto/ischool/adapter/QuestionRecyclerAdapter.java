/*
 * Binds each Question to one RecyclerView row, using a layout id chosen by the caller, and sets up
 * every tap in that row. convert fills in the avatar, name, time, title and counters, colors the
 * follow and same-question labels from the item's flags, and shows the delete control only for
 * questions whose sender uid equals the viewer id. It hides the photo grid when a question has no
 * attachments. Taps open the detail, answer, forward or image screens, or call AppService
 * asynchronously. The follow and delete replies change the item or the shared list and call
 * notifyDataSetChanged, so the rows rebind with the new state.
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
import com.welnoto.ischool.activity.QAAnswerActivity;
import com.welnoto.ischool.activity.QADetailActivity;
import com.welnoto.ischool.activity.QAForwardActivity;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.base.BaseRecyclerAdapter;
import com.welnoto.ischool.base.BaseRecyclerHolder;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.common.Toasty;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.IntentUtil;
import com.welnoto.ischool.util.LogUtils;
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
public class QuestionRecyclerAdapter extends BaseRecyclerAdapter<Question> {

    /**
     * Used for toasts, dialogs, resources and starting screens; the delete tap casts it to
     * Activity, so it must be one for that tap to work.
     */
    private Context context;

    /**
     * Id of the viewing user; a match with a row's sender uid shows delete and blocks answering,
     * following and same-question on that row.
     */
    private long mUID;

    /**
     * The list object passed to the base class constructor; delete removes from it, and the
     * divider check reads its size.
     */
    private List<Question> data = null;

    /**
     * layoutId must contain every view id that convert looks up, or those lookups have no view to
     * bind.
     */
    public QuestionRecyclerAdapter(int layoutId, List<Question> mlist, Context mContext, long muid) {
        super(mContext, mlist, layoutId);

        this.data = mlist;
        this.context = mContext;
        this.mUID = muid;
    }


    /**
     * Binds one row for the given item and position, resetting texts, colors, visibility and
     * listeners to match that question.
     */
    @Override
    public void convert(BaseRecyclerHolder holder, final Question item, final int position, boolean isScrolling) {

        // A null icon leaves the avatar view untouched instead of clearing it.
        if (item.sender.icon != null) {
            holder.setCircleAvatarByUrl(R.id.iv_school_avatar, item.sender.icon);
        }

        holder.setText(R.id.tv_school_name, item.sender.userName);
        holder.setText(R.id.tv_school_time, TimeUtils.millis2StringIschool(item.time, "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_school_content, item.title);

        // Above 99 the answer and follow labels show 99+ (120 reads 99+, 99 reads 99), while the
        // same-question count below is printed as it is.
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
        holder.setText(R.id.tv_school_same, ResourceHelper.getString(R.string.icon_samequestion) + " 同问 " + item.forwardCount);

        //是否显示删除按钮
        if (item.sender.uid == mUID) {
            holder.setViewVisible(R.id.tv_school_other, View.VISIBLE);
        } else {
            holder.setViewVisible(R.id.tv_school_other, View.GONE);
        }

        //判断是否已经关注
        if (item.isFollowed) {
            // Each flag sets a color in both branches, so a reused holder cannot keep the red of
            // an earlier followed or same-asked question.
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
                // The root and title taps open the detail screen with the question and its id
                // under the same keys.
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
         * 点击回答进入
         */
        holder.setViewOnClickListener(R.id.tv_school_answer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the list adapter, the answer tap leads to the answer screen rather than
                // to the detail screen, and the asker is turned away from answering their own
                // question.
                if (item.sender.uid == mUID) {
                    Toasty.warning(context, ResourceHelper.getString(R.string.activity_ask_question_cant_answer_self), Toast.LENGTH_SHORT).show();
                } else {
                    //进入回答界面
                    HashMap<Object, Object> objectObjectHashMap = new HashMap<>();
                    objectObjectHashMap.put("qa_question", item);
                    objectObjectHashMap.put("question_list_position", item);
                    IntentUtil.newIntent(context, QAAnswerActivity.class, objectObjectHashMap);
                }
            }
        });
        /**
         * 点击关注
         */
        holder.setViewOnClickListener(R.id.tv_school_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own question is rejected first and an existing follow second, so only a tap on
                // someone else's unfollowed question reaches the service.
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
                                // Result code 0 updates the item in place, raising followCount by
                                // one and setting isFollowed, shows a success toast and then
                                // refreshes; any other code shows the server's message and leaves
                                // the item unchanged.
                                if (result.resultCode == 0) {
                                    item.followCount++;
                                    item.isFollowed = true;
                                    ToastyUtil.showSuccess("关注成功！已保存到我的问答中!");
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
                // Same guard order as follow; an accepted tap opens the forward screen with the
                // question and this row's position.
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
                // The picker has one delete entry, and onItemClick ignores which, so choosing it
                // always opens the confirmation.
                list.add(ResourceHelper.getString(R.string.delete));
                SelectDialog dialog = new SelectDialog(((Activity)context), R.style.transparentFrameWindowStyle,
                        new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                                // Deletion needs the picker choice and then this confirmation; the
                                // cancel listener does nothing.
                                new AlertDialog(context).builder()
                                        .setTitle("警告")
                                        .setMsg("确定删除这条问题吗？")
                                        .setPositiveButton("确认删除", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //删除我的提问接口
                                                AppService.getInstance().deleteQuestionAsync(item.id, new IAsyncCallback<ApiResult>() {
                                                    // A transport error shows a fixed retry message and
                                                    // keeps the row.
                                                    @Override
                                                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                                                        ToastyUtil.showError("删除失败，请重新再试！");
                                                    }

                                                    @Override
                                                    public void onComplete(ApiResult apiResult) {
                                                        // A successful delete removes the question bound to
                                                        // this row from the shared list, refreshes the list,
                                                        // and sends the two local broadcasts that other
                                                        // screens listen for. A failed call shows a retry
                                                        // toast.
                                                        if (apiResult != null) {
                                                            if (apiResult.resultCode == 0) {
                                                                data.remove(item);
                                                                notifyDataSetChanged();
                                                                // Receivers match on the exact action text, so these
                                                                // two literals have to match whatever registers for
                                                                // them.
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
        // Builds the ArrayList needed for the intent extra. This loop skips a null attachs list.
        for (int i=0; item.attachs != null && i<item.attachs.size(); i++) {
            photos.add(item.attachs.get(i));
        }
        //按照9加载
        int ninePhotos = (int)context.getResources().getDimension(R.dimen.qa_item_padding_size);
        int ninePhotosspacing_size = (int)context.getResources().getDimension(R.dimen.nine_photos_spacing_size);
        // Width per cell for three columns: with a 720 px screen, 8 px spacing and 24 px padding,
        // (720 - 16 - 48) / 3 = 218 after integer division.
        int contentWidth = (ScreenUtil.getScreenWidth() - (ninePhotosspacing_size*2) - (ninePhotos*2))/3;
        // The cast requires nineLayout in the chosen layout to be a NinePhotosLayout.
        NinePhotosLayout view = (NinePhotosLayout)holder.getView(R.id.nineLayout);
        // Null and empty attachment lists both hide the grid, and only a non-empty list shows it
        // again, which undoes a hide left on a recycled holder; each case logs the row position.
        if (item.attachs == null) {
            // Concatenating a null list prints null, whereas calling toString on it would throw,
            // which is why this branch does not call it.
            LogUtils.a("NinePhotosLayout", "[" + position + "]" + item.attachs + " [=null 不显示]");
            view.setVisibility(View.GONE);
        } else if (item.attachs.size() == 0) {
            LogUtils.a("NinePhotosLayout", "[" + position + "]" + item.attachs.toString() + " [=0 不显示]");
            view.setVisibility(View.GONE);
        } else {
            LogUtils.a("NinePhotosLayout", "[" + position + "]" + item.attachs.toString() + " [显示]");
            view.setVisibility(View.VISIBLE);
        }

        // The grid gets the copied list, which is empty for a null attachment list, and a tap opens
        // the viewer with it at the tapped index.
        view.setData(photos, contentWidth);
        // Here position is the tapped photo's index and hides the row position; photos is the list
        // captured when this row was bound.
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
            // Only the last index hides the divider: with three questions, position 2 has none
            // while positions 0 and 1 keep theirs.
            holder.setViewVisible(R.id.divider, View.GONE);
        } else {
            holder.setViewVisible(R.id.divider, View.VISIBLE);
        }

    }

}
