/*
 * Maps a job tag to a new job for the job library: each of the two known tags yields its job
 * class, and any other tag yields null.
 */
package services;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

public class JobCreator implements com.evernote.android.job.JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case JobServiceGetScheduledRequestsMetadata.TAG:
                return new JobServiceGetScheduledRequestsMetadata();
            case JobServiceCallLogEntityCheck.TAG:
                return new JobServiceCallLogEntityCheck();
            default:
                return null;
        }
    }
}
