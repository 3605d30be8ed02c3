/*
 * Wraps a spinner ProgressDialog with an optional auto-dismiss timeout and callbacks for cancel
 * and timeout. show starts a one-shot CountDownTimer and then shows the dialog. dismiss stops the
 * timer before hiding the dialog. If the timer finishes first, it dismisses the dialog and reports
 * the timeout. destroy nulls the dialog, so later calls do nothing.
 */
package com.lge.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;

public class ProgressUtil
{
	public static final int STYLE_DIALOG = ProgressDialog.STYLE_SPINNER;
	public static final int STYLE_SPINNER = ProgressDialog.STYLE_HORIZONTAL;
	
	private Dialog dialog;
	private CountDownTimer timer;
	
	private Listener listener = null;
	
	public interface Listener
	{
		public void onProgressCanceled(ProgressUtil p);
		public void onProgressTimedOut(ProgressUtil p);
	}
	
	/**
	 * The dialog starts out non-cancelable, and create then applies the caller's flag. A user
	 * cancel reaches the listener through the cancel listener set here.
	 */
	private ProgressUtil(Dialog d)
	{
		dialog = null;
		timer = null;
		
		dialog = d;
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(listener != null)
				{
					listener.onProgressCanceled(ProgressUtil.this);
				}
			}
		});
	}
	
	public static ProgressUtil create(Activity activity, String msg, boolean cancelable, Listener l)
	{
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(STYLE_DIALOG);
		// showProgress and dismissProgress do nothing unless an owner activity is set.
		dialog.setOwnerActivity(activity);
		
		ProgressUtil pu = new ProgressUtil(dialog);
		pu.setMessage(msg);
		pu.setCancelable(cancelable);
		pu.setListener(l);
		
		return pu;
	}
	
	public void destroy()
	{
		dismiss();
		dialog = null;
	}
	
	public void setListener(Listener l)
	{
		listener = l;
	}
	
	public void setMessage(String msg)
	{
		if((dialog != null) && (dialog instanceof ProgressDialog))
		{
			((ProgressDialog)dialog).setMessage(msg);
		}
	}
	
	public void setCancelable(boolean cancelable)
	{
		if(dialog != null)
		{
			dialog.setCancelable(cancelable);
		}
	}
	
	public boolean isShowing()
	{
		return (dialog != null) ? dialog.isShowing() : false;
	}
	
	public boolean show(long milis)
	{
		startTimer(milis);
		
		return showProgress();
	}
	
	public boolean show(String msg, long milis)
	{
		setMessage(msg);
		
		startTimer(milis);
		
		return showProgress();
	}
	
	public boolean dismiss()
	{
		stopTimer();
		
		return dismissProgress();
	}
	
	private boolean showProgress()
	{
		boolean result = false;
		
		// Returns false without showing the dialog when the owner activity is destroyed or
		// finishing, and true only if the dialog is visible afterwards.
		if((dialog != null) && (dialog.getOwnerActivity() != null))
		{
			if(!dialog.getOwnerActivity().isDestroyed())
			{
				if(!dialog.getOwnerActivity().isFinishing())
				{
					if(!dialog.isShowing())
					{
						dialog.show();
					}
					
					result = dialog.isShowing();
				}
			}
		}
		
		return result;
	}
	
	private boolean dismissProgress()
	{
		// Returns false when there is no dialog or owner activity, or when the dialog is still
		// showing after dismiss.
		boolean result = true;
		
		if((dialog != null) && (dialog.getOwnerActivity() != null))
		{
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			if(dialog.isShowing())
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	private void startTimer(long milis)
	{
		// Because the interval equals the total, onFinish fires once, milis after start.
		CountDownTimer tm = new CountDownTimer(milis, milis)
        {
            @Override
            public void onFinish()
            {
                stopTimer();
                dismissProgress();
                
                if(listener != null)
                {
                	listener.onProgressTimedOut(ProgressUtil.this);
                }
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
            }
        };
        
        // Cancels any earlier timer so only one countdown runs. A milis of zero or less leaves no
        // timer, so the dialog stays until it is dismissed.
        stopTimer();
		timer = (milis > 0) ? tm.start() : null;
	}
	
	private void stopTimer()
	{
		if(timer != null)
		{
			timer.cancel();
		}
		timer = null;
	}
}
