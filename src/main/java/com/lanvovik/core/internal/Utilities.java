/*
 * Static and instance helpers for SWT: small solid or transparent square images, a blocking sleep,
 * left padding, and message lookup that builds a field name and reads that public field of
 * ErrorMessages by reflection.
 */
package com.lanvovik.core.internal;

import com.lanvovik.core.CorePlugin;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class Utilities {
	/**
	 * Draws a 10 by 10 square in color; the caller disposes the image, not the color.
	 */
	public static Image createSquareImage(Display display, Color color) {
		Image image = new Image(display, 10, 10);
		GC gc = new GC(image);
		gc.setBackground(color);
		gc.fillRectangle(0, 0, 10, 10);
		gc.dispose();
		return image;
	}

	public Image createTransparentColumnSquareImage(Display display, int imgsize) {
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		PaletteData palette =
			new PaletteData(new RGB[] {
					 white.getRGB(), black.getRGB() });
		// One bit per pixel with palette index 0 transparent, so pixels left at index 0 show
		// through.
		ImageData sourceData = new ImageData(imgsize, imgsize, 1, palette);
		sourceData.transparentPixel = 0;
		Image image = new Image(display, sourceData);
		GC gc = new GC(image);
		gc.fillRectangle(0, 0, imgsize, imgsize);
		gc.dispose();
		return image;
	}

	public static Image createTransparentSquareImage(Display display) {
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		PaletteData palette =
			new PaletteData(new RGB[] { white.getRGB(), black.getRGB() });
		ImageData sourceData = new ImageData(16, 16, 1, palette);
		sourceData.transparentPixel = 0;
		Image image = new Image(display, sourceData);
		GC gc = new GC(image);
		// The image is 16 by 16, but only its top-left 10 by 10 area is filled.
		gc.fillRectangle(0, 0, 10, 10);
		gc.dispose();
		return image;
	}
	/**
	 * Blocks the calling thread; interruption or any other Throwable is caught and only printed.
	 */
	public void mysleep(Integer waitTime) {
	    try {
	        System.out.println("Waiting "+ waitTime.toString());
	        Thread.sleep(waitTime.intValue());
	    } catch(Throwable e) {
	        System.out.println("Wait time interrupted");
	    }
	}
	/**
	 * Prepends the whole padval once per missing character: "7", "0", 3 gives "007", while padval
	 * "ab" gives "abab7"; values already vallen long return unchanged.
	 */
	public String padString(String val, String padval, int vallen) {
		String paddedval = val;
		for (int i = paddedval.length(); i < vallen; i++) {
			paddedval = padval + paddedval;
		}
		return paddedval;
	}
	/**
	 * The field name is msgprefix followed by rsnCode, e.g. "E" and 12 give "E12"; a missing field
	 * yields "Undefined Error Message for: E12", which is logged, and the result is trimmed.
	 */
	public String getErrorMessage(int rsnCode, String msgprefix) {
		String sErrorMessage = msgprefix + rsnCode;
		String messageValue = null;
        ErrorMessages emsg = new ErrorMessages();
        Class cErrMessage = emsg.getClass();
        try {
            Field messageName = cErrMessage.getField(sErrorMessage);
            messageValue = (String) messageName.get(cErrMessage);
        } catch (Exception e) {
        	messageValue = "Undefined Error Message for: " + sErrorMessage;
            String logstr = "getErrorMessage:  Message exception, rsnCode - "+rsnCode+
				", msgprefix - "+msgprefix+". "+ e;
            System.out.println("Utilities - "+logstr);
            CorePlugin.getDefault().log.error(logstr);
        }
        return messageValue.trim();
	}
	/**
	 * Builds "core_" + source + "_" + rsnCode, e.g. "net" and "08" give "core_net_08"; unlike the
	 * int overload, the text is not trimmed.
	 */
	public String getErrorMessage(String source, String rsnCode) {
		String sErrorMessage = null;
		sErrorMessage="core_" +source+ "_" + rsnCode;
		String messageValue = null;
        ErrorMessages emsg = new ErrorMessages();
        Class cErrMessage = emsg.getClass();
        try {
            Field messageName = cErrMessage.getField(sErrorMessage);
            messageValue = (String) messageName.get(cErrMessage);
        } catch (Exception e) {
        	messageValue = "Undefined Error Message for: " + sErrorMessage;
            String logstr = "getErrorMessage:  Message exception, source = "+source+
            	", rsnCode - "+rsnCode+". "+ e;
            System.out.println("Utilities - "+logstr);
            CorePlugin.getDefault().log.error(logstr);
        }
        return messageValue;
	}

}
