package com.drateno.mobtask.model;

/**
 * One entry of a sub-task's history (get_subtask_record "sub_list"), shown by SubTaskDetailAdapter.
 * The fields are public and writable: the adapter replaces a non-numeric time with "0".
 */
public final class SubTaskLog {
	/** edit_time, epoch milliseconds as text */
	public String time;
	/** "content", the operation text */
	public String content;
	/** edit_type; 1 to 10 select the row layout */
	public int type;
	/** excutor_old: the acting (or previous) executor's contact id */
	public String participantId;
	/** excutor_new: the new executor's contact id (type 2) */
	public String executorId;
	/** note_str */
	public String note;
	/** note_image: the full image URL, opened in TalkDetailActivity */
	public String text;
	/** note_image_thumbnail, shown in the row */
	public String imageUrl;

	public SubTaskLog (String time, String content, int type, String participantId, String executorId, String note, String text, String imageUrl) {
		this.time = time;
		this.content = content;
		this.type = type;
		this.participantId = participantId;
		this.executorId = executorId;
		this.note = note;
		this.text = text;
		this.imageUrl = imageUrl;
	}
}
