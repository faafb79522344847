/*
 * Extends the topic-list reader so each non-null icon name it records is also downloaded into the
 * app cache directory as a PNG. The context is held weakly; once it is gone, icons are only
 * listed, not fetched. The download URL is the online theme path of state.currentFach followed by
 * the icon name. A failed download is printed, and parsing goes on.
 */
package de.elvinex.wiki.parser.xml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.elvinex.wiki.items.location.StateItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class XML_ReadWiki_IconCache extends XML_ReadWiki
{
	private WeakReference<Context> contextReference;
	private StateItem state;

	public XML_ReadWiki_IconCache(Context context, StateItem state)
	{
		super();
		this.contextReference = new WeakReference<>(context);
		this.state = state;
	}

	@Override
	protected void addIcon(String icon, List<String> icon_list)
	{
		// Called first, so the list entry exists even if the download below fails.
		super.addIcon(icon, icon_list);

		if (icon != null && contextReference.get() != null)
		{
			try
			{
				loadIconInCache(contextReference.get(), icon);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	// Laedt das Icon herunter und legt es als PNG im Cache ab, falls es dort noch nicht vorhanden ist
	private void loadIconInCache(Context context, String icon) throws IOException
	{
		File cacheDir = context.getCacheDir();
		// The icon name may contain subdirectories; they are created before writing.
		File f = new File(cacheDir, icon);

		String cachePath = cacheDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "cache2" from passing the prefix check;
		// an icon "../x.png" resolves outside the cache and is rejected.
		if (!cachePath.endsWith(File.separator)) cachePath = cachePath + File.separator;
		if (!f.getCanonicalPath().startsWith(cachePath))
		{
			throw new IOException("Icon path outside of cache directory: " + icon);
		}

		// An empty file counts as missing and is downloaded again.
		if (!f.exists() || f.length() == 0)
		{
			String path = state.currentFach.getOnlineThemenPath();
			String icon_url = path + icon;

			URL url = new URL(icon_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			Bitmap bitmap;
			try
			{
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			finally
			{
				conn.disconnect();
			}
			// decodeStream returns null for data it cannot decode; nothing is written then.
			if (bitmap == null) throw new IOException("Icon could not be decoded: " + icon);

			File file_parent = new File(f.getParent());
			if (!file_parent.exists()) file_parent.mkdirs();

			FileOutputStream stream = new FileOutputStream(f);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytestream);

			byte[] bytearray = bytestream.toByteArray();
			try
			{
				stream.write(bytearray);
			}
			finally
			{
				stream.close();
			}
			bytestream.close();
		}
	}
}
