/*
 * Downloads an image from a URL on an AsyncTask worker thread and decodes it into a
 * BitmapDrawable. The result, or null, is then passed to the subclass's onDrawableReady on the UI
 * thread. doInBackground delegates to downloadDrawable, and onPostExecute delegates to
 * deliverDrawable. A subclass supplies onDrawableReady and starts the task with execute.
 */
package com.LorreLio.potobase.utils.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

@SuppressWarnings("deprecation")
public abstract class RemoteDrawableTask extends AsyncTask< Void, Integer, Drawable >
{
    private String url;

    public RemoteDrawableTask( String url )
    {
        this.url = url;
    }

    @Override
    protected Drawable doInBackground( Void... params )
    {
        return downloadDrawable( params );
    }

    @Override
    protected void onPostExecute( Drawable drawable )
    {
        deliverDrawable( drawable );
    }

    protected Drawable downloadDrawable( Void... params )
    {
        BitmapDrawable drawable = null;
        InputStream inputStream = null;

        URL bitmapFileUrl;
        try
        {
            bitmapFileUrl = new URL( url );

            URLConnection bitmapConn = bitmapFileUrl.openConnection();
            // The connection's content is used directly as a byte stream and read to its end.
            inputStream = (InputStream) bitmapConn.getContent();

            // get image
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            // Data is copied in 4 KB chunks until read returns -1. The whole image is buffered in
            // memory before decoding.
            byte[] buffer = new byte[1024 * 4];
            int n;
            while( -1 != ( n = inputStream.read( buffer ) ) )
            {
                arrayOutputStream.write( buffer, 0, n );
            }

            byte[] bitmapData = arrayOutputStream.toByteArray();

            // decodeByteArray returns null for bytes it cannot decode, so the drawable may wrap no
            // bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray( bitmapData, 0, bitmapData.length );
            drawable = new BitmapDrawable( bitmap );

            inputStream.close();
            arrayOutputStream.close();
        }
        catch( MalformedURLException e )
        {
            // On a bad URL or any I/O error, drawable stays null, and onDrawableReady receives
            // null.
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        finally
        {
            // A read that fails partway still closes the stream, and with it the connection.
            try
            {
                if( inputStream != null ) inputStream.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    protected void deliverDrawable( Drawable drawable )
    {
        // Called from onPostExecute, so onDrawableReady always runs on the UI thread.
        super.onPostExecute( drawable );
        onDrawableReady( drawable );
    }

    public abstract void onDrawableReady( Drawable drawable );
}
