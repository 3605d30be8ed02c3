/*
 * Wraps common java.io file operations and file-name parsing; many methods report failure as
 * false, 0 or null after logging instead of throwing. The read overloads funnel into read(Reader)
 * and the write overloads into write(Writer), and both close their reader or writer on success.
 * indexKeyFor derives a sorting key from a name: it strips English articles and then classifies
 * the first character, mapping Hangul syllables through ChoSung.
 */
package com.lge.lib.util;

import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.lge.lib.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

public class FileUtil
{
	final static String special_and_num = "";
	
	final static char ChoSung[] = {};


	
	/**
	 * Gives false for a null path, a missing file or a non-empty directory, because File.delete
	 * removes only files and empty directories.
	 */
	public static boolean delete(String file)
	{
		boolean ret = false;

		if (file != null) 
		{
			try
			{
				File f = new File(file);

				ret = f.delete();
			}
			catch (Exception e)
			{
				Logger.E(e);
			}
		}

		return ret;
	}
	
	/**
	 * Deletes depth-first so that each child is gone before its directory, and stops at the first
	 * child that fails, leaving the rest in place. A plain file is deleted directly, and null
	 * gives false.
	 */
	public static boolean deleteDir(File dir)
	{
		if (dir != null && dir.isDirectory())
		{
			for (String children : dir.list())
			{
				boolean success = deleteDir(new File(dir, children));

				if (!success)
				{
					return false;
				}
			}
		}

		return (dir != null) ? dir.delete() : false;
	}
	
	public static boolean exist(String file)
	{
		boolean ret = false;

		if (file != null) 
		{
			try
			{
				File f = new File(file);

				ret = f.exists();
			}
			catch (Exception e)
			{
				Logger.E(e);
			}
		}

		return ret;
	}
	
	public static long size(String file)
	{
		long size = 0;

		if (file != null) 
		{
			try
			{
				File f = new File(file);

				// File.length gives 0 for a missing file, so 0 cannot tell missing from empty.
				size = f.length();
			}
			catch (Exception e)
			{
				Logger.E(e);
			}
		}

		return size;
	}
	
	public static String read(String file)
	{
		String message = null;

		if (file != null) 
		{
			try
			{
				message = read(new FileReader(file));
			}
			catch (Exception e)
			{
				Logger.E(e);
			}
		}
		
		return message;
	}

	public static String read(InputStream is)
	{
		if (is != null) 
		{
			return read(new InputStreamReader(is));
		}

		return null;
	}

	/**
	 * Reads in 10K-char chunks until read returns -1, then closes the reader. A null reader or an
	 * I/O error is logged and gives null.
	 */
	public static String read(Reader reader)
	{
		String message = null;

		try
		{
			if (reader == null)
			{
				throw new NullPointerException("Invalid reader");
			}

			StringBuffer sb = new StringBuffer();
			BufferedReader r = new BufferedReader(reader);

			while (true)
			{
				char chunk[] = new char[10 * 1024];

				int l = r.read(chunk, 0, chunk.length);

				if (l < 0)
				{
					break;
				}

				sb.append(chunk, 0, l);
			}

			r.close();

			return sb.toString();
		}
		catch (Exception e)
		{
			Logger.E(e);
		}
		
		return message;
	}

	public static boolean write(String file, String message)
	{
		boolean ret = false;

		try
		{
			// FileWriter truncates an existing file before writing.
			ret = write(new FileWriter(file), message);
		}
		catch (Exception e)
		{
			Logger.E(e);
		}

		return ret;
	}

	public static boolean write(OutputStream os, String message)
	{
		// Text is encoded with the platform default charset, and the stream is closed when
		// write(Writer) closes its PrintWriter.
		return write(new OutputStreamWriter(os), message);
	}

	public static boolean write(Writer writer, String content)
	{
		boolean ret = false;

		try
		{
			if (writer == null)
			{
				throw new NullPointerException("Null writer");
			}

			PrintWriter assetFile = new PrintWriter(writer);

			assetFile.print(content);
			assetFile.close();

			// True means print and close returned; PrintWriter keeps I/O errors internal instead
			// of throwing them into the catch.
			ret = true;
		}
		catch (Exception e)
		{
			Logger.E(e);
		}

		return ret;
	}

	/**
	 * example) 1.jpg => 1, 2010.1.1.jpg => 2010.1.1, .jpg => (empty string)
	 */
	public static String getName(final String fileName)
	{
		int extentionIndex = (fileName != null) ? fileName.lastIndexOf(".")
				: -1;

		return (extentionIndex > -1) ? fileName.substring(0, extentionIndex)
				: fileName;
	}
	
	/**
	 * Returns the text after the last dot, lowercased: "Photo.JPG" gives "jpg", "a." gives "", and
	 * a name with no dot gives null.
	 */
	public static String getExtension(String path)
	{
		int i = (path != null) ? path.lastIndexOf(".") : -1;
		
		String ext = (i > -1) ? path.substring(i + 1).toLowerCase(Locale.US) : null;

		return ext;
	}
	
	/**
	 * Returns the part after the last '/', or the whole path when there is none: "/a/b.txt" gives
	 * "b.txt".
	 */
	public static String getFileName(String path)
	{
		String name = null;
		
		if (path != null)
		{
			int i = path.lastIndexOf("/");

			name = path.substring(i + 1);
		}
		
		return name;
	}
	
	
	public static String getAbsPathExceptExtention(String path)
	{

		String filename = null;
		int index = (path != null) ? path.lastIndexOf(".") : -1;
			
		// Requiring index > 0 rejects a leading dot, so ".nomedia" gives null where getName gives
		// "", while "/sdcard/a.mp3" gives "/sdcard/a".
		if(index >0)
			filename = path.substring(0,index);
		
		return filename;
		
		
	}
	
	/**
	 * Gives null when there is no extension or MimeTypeMap knows no type for it.
	 */
	public static String getMimeType(String path)
	{
		String mimetype = null;
		String ext = getExtension(path);
		
		if (ext != null)
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();

			mimetype = mime.getMimeTypeFromExtension(ext);
		}

		return mimetype;
	}
	
	/**
	 * Creates only the last path element, and gives false if it already exists or its parent is
	 * missing.
	 */
	public static boolean mkdir(String path)
	{
		boolean ret = false;
		
		if (path != null) 
		{
			File f = new File(path);
			
			ret = f.mkdir();
		}
		
		return ret;
	}

	public static long getAvailableSpace(String path) 
	{
		long availableSpace = 0;
		StatFs stat = null;

		if (path != null)
		{
			stat = new StatFs(path);
			
			stat.restat(path);
			
			// Both factors are cast to long before multiplying, so 1,000,000 blocks of 4096 bytes
			// give 4,096,000,000 instead of overflowing int.
			availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		}

		Logger.D("available=" + availableSpace);

		return availableSpace;
	}
	
	/**
	 * Gives null for null input and "#" for "<unknown>". Otherwise the key comes from the first
	 * character of the trimmed, lowercased name after articles are removed.
	 */
	public static String indexKeyFor(String name_title)
	{
		String name = name_title;
		String key = null;

		if (name != null)
		{
			if (name != null && name.equals("<unknown>"))
			{
				key = "#";
			}
			else
			{
				name = name.trim().toLowerCase(Locale.US);

				if (name != null)
				{
					// eng
					if (name.startsWith("the "))
					{
						// A leading English article is dropped: "the beatles" becomes "beatles".
						name = name.substring(4);
					}
					if (name.startsWith(""))
					{
						name = name.substring(3);
					}
					if (name.startsWith(""))
					{
						name = name.substring(2);
					}
					if (name.endsWith(", the") || name.endsWith(",the")
							|| name.endsWith("") || name.endsWith("")
							|| name.endsWith("") || name.endsWith(""))
					{
						// Everything from the last comma on is cut: "beatles, the" becomes
						// "beatles".
						name = name.substring(0, name.lastIndexOf(','));
					}

					name = name.replaceAll("", "").trim();

					// strip a leading byte order mark
					if (1 < name.length() && name.charAt(0) == '\uFEFF')
					{
						name = name.substring(1);
					}

					key = "";

					char ch = 0;

					if (name != null && name.length() >= 1)
					{
						ch = name.charAt(0);
					}

					if (ch >= 0xAC00 && ch <= 0xD7A3)
					{
						// initial consonant of a Hangul syllable
						char uniVal = (char) (ch - 0xAC00);
						// Hangul syllables are laid out as 21 medials times 28 finals, or 588 per
						// initial consonant, so dividing the offset by 28 and then by 21 gives the
						// initial's index. For U+B098 the offset is 1176, 1176 / 28 = 42 and 42 /
						// 21 = 2.
						char cho = (char) (((uniVal - (uniVal % 28)) / 28) / 21);

						key += ChoSung[cho];
					}
					else if (ch >= 0xE0 && ch <= 0xE6)
					{
						// Lowercase Latin-1 letters from 0xE0 to 0xFF are grouped by code-point
						// range, and each group appends its own fixed key.
						key += "";
					}
					else if (ch == 0xE7)
					{
						key += "";
					}
					else if (ch >= 0xE8 && ch <= 0xEB)
					{
						key += "";
					}
					else if (ch >= 0xEC && ch <= 0xEF)
					{
						key += "";
					}
					else if (ch == 0xF1)
					{
						key += "";
					}
					else if (ch >= 0xF2 && ch <= 0xF8)
					{
						key += "";
					}
					else if (ch >= 0xF9 && ch <= 0xFC)
					{
						key += "";
					}
					else if (ch >= 0xFD && ch <= 0xFF)
					{
						key += "";
					}

					else if (special_and_num.indexOf(ch) >= 0)
					{
						key = "#";
					}
					else if (name != null && name.length() >= 1)
					{
						// Otherwise the key is the first character as it stands after lowercasing.
						key = name.substring(0, 1);
					}
					else
					{
						key = "#";
					}
				}
			}
		}
		return key;
	}

}
