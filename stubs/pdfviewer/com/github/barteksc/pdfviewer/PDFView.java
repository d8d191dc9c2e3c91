// Stand-in for android-pdf-viewer's PDFView, which is not served (only its native pdfium part is,
// which can't run on the JVM). It reads the document from the stream, counts its pages and tells
// the listeners; it draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	private int pageCount;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromStream(InputStream stream) {
		return new Configurator(stream);
	}

	public int getPageCount() {
		return pageCount;
	}

	public class Configurator {
		private final InputStream stream;
		private OnLoadCompleteListener onLoad;
		private OnErrorListener onError;

		Configurator(InputStream stream) {
			this.stream = stream;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			onLoad = listener;
			return this;
		}

		public Configurator onError(OnErrorListener listener) {
			onError = listener;
			return this;
		}

		/** Reads the whole document, on the calling thread. */
		public void load() {
			try {
				String document = new String(stream.readAllBytes(), StandardCharsets.ISO_8859_1);
				if (!document.startsWith("%PDF-"))
					throw new IOException("not a PDF document");
				int pages = 0;
				for (Matcher m = PAGE.matcher(document); m.find(); )
					pages++;
				pageCount = pages;
				if (onLoad != null)
					onLoad.loadComplete(pages);
			} catch (IOException e) {
				if (onError != null)
					onError.onError(e);
			}
		}
	}
}
