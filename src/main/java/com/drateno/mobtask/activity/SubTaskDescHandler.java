/*
 * Receives the upload result for a subtask description on the handler's thread and saves the note
 * locally on success. UploadSubTaskDescRunnable posts the uploader's result code as the message's
 * what value.
 */
package com.drateno.mobtask.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drateno.mobtask.R;
import com.drateno.mobtask.database.SubtaskDao;

final class SubTaskDescHandler extends Handler {

	final SubTaskAddDesc desc;

	SubTaskDescHandler(SubTaskAddDesc desc) {
		this.desc = desc;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The loading dialog is dismissed for every code, including codes that match no case.
		desc.loadingDialog.dismiss();
		switch (msg.what) {
		case 0:
			Toast.makeText(desc, desc.getString(R.string.upload_image_failed_text),
					Toast.LENGTH_SHORT).show();
			break;
		case 200:

			// Editable tasks prepend the new image to the stored list. For example, imagePath
			// a.jpg and stored b.jpg give "a.jpg;b.jpg". With no new image, newImage stays "" and
			// is passed as both image values.
			if (desc.canEdit) {
				String oriImage = desc.taskDao.getSmallImage(desc.taskId);
				String newImage = "";
				if (desc.imagePath != null && !desc.imagePath.equals("")) {
					if (oriImage != null && !oriImage.equals("")){
						newImage = desc.imagePath + ";" + oriImage;
					} else {
						newImage = desc.imagePath;
					}
				}
				desc.taskDao.updateNoteAndImages(desc.taskId, desc.descInput.getText()
						.toString(), newImage, newImage);
			} else {
				// For non-editable tasks only a 1/0 flag records whether an image path was set,
				// and a fresh SubtaskDao does the write.
				int hasImage = 0;
				if (desc.imagePath != null && !desc.imagePath.equals("")) {
					hasImage = 1;
				}
				SubtaskDao subTaskDao = new SubtaskDao(desc);
				subTaskDao.updateNote(desc.taskId, desc.descInput.getText()
						.toString(), hasImage);
			}

			Toast.makeText(desc, desc.getString(R.string.upload_image_success_text),
					Toast.LENGTH_SHORT).show();
			// Result code 200 tells the caller the description was saved.
			desc.setResult(200);
			desc.finish();
			break;
		}
	}

}
