/*
 * Downloads a document attachment when a DownloadAppendixEvent arrives, by running an
 * AppendixDownloadTask on the entry's URL. Otto calls downloadAppendix only if an instance is
 * registered on a bus, which the constructor does not do.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.eventbus.event.DownloadAppendixEvent;
import nl.brabezo.geon.parrocomlib.util.AppendixDownloadTask;

public class AppendixDownloadRepo
{
    private Context context;

    public AppendixDownloadRepo(Context context)
    {
        this.context = context;
    }

    @Subscribe
    public void downloadAppendix(DownloadAppendixEvent downloadAppendixEvent)
    {
        // A new task is created for each event; the onPostExecute override only defers to the
        // task's own handling of the returned path.
        new AppendixDownloadTask()
        {
            @Override
            protected void onPostExecute(String path)
            {
                super.onPostExecute(path);
            }
        }.execute(downloadAppendixEvent.getAttachmentDocumentEntry().getUrl());
    }
}
