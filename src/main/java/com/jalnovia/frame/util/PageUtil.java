/*
 * Builds HTML and JavaScript text fragments from strings: hidden form inputs, quoted JS string and
 * array literals, and shortened text for display. Shared helpers escape values so they fit inside
 * double-quoted HTML attributes or JS string literals. Shortening measures length in bytes of a
 * given encoding, not in characters, and wraps a shortened string in a span whose title holds the
 * full text.
 */
package com.jalnovia.frame.util;

import java.io.UnsupportedEncodingException;

public class PageUtil
{
    /** 
     * 获取字符串数组对应的string
     */
    public static String getFormDescOfStrArr(String inputName,String[] strArr)
    {
        // Writes one hidden input per element, all with the same name, separated by newlines. A
        // null array gives an empty string.
        StringBuffer sb = new StringBuffer();
        if(strArr != null)
        {
            for(int i=0; i<strArr.length; i++)
            {
                sb.append("\n");
                sb.append(new StringBuffer("<input type='hidden' name=\"").append(escapeAttr(inputName)).append("\" value=\"").append(escapeAttr(strArr[i])).append("\"/>").toString());
            }
            // Removes the newline added before the first input, so the result starts with
            // "<input".
            if(sb.length() > 0)
            {
                sb.deleteCharAt(0);
            }
        }
        
        return sb.toString();
    }

    private static String escapeAttr(String value)
    {
        // A null value becomes the literal text "null" instead of an empty string.
        if(value == null)
        {
            return "null";
        }
        StringBuffer sb = new StringBuffer(value.length());
        for(int i=0; i<value.length(); i++)
        {
            char c = value.charAt(i);
            switch(c)
            {
                // The ampersand is escaped like the other characters in a single pass over the
                // text, so entities that are already there are escaped again.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 获取字符串在js支持的格式
     */
    public static String getStrForQuote(String rawStr)
    {
        String jsStr = "";
        if(rawStr != null)
        {
            jsStr = rawStr;
            // Backslashes are doubled first, so the backslashes added by the later replacements
            // are not doubled again. "</" becomes "<\/" so the literal cannot close an enclosing
            // script element early.
            jsStr = General.getReplaceStr(jsStr,"\\","\\\\");
            jsStr = General.getReplaceStr(jsStr,"</","<\\/");
            jsStr = General.getReplaceStr(jsStr,"\"","\\\"");
            // CRLF is replaced before the lone LF and CR, so one Windows line break becomes one
            // "\n" instead of two.
            jsStr = General.getReplaceStr(jsStr,"\r\n","\\n");
            jsStr = General.getReplaceStr(jsStr,"\n","\\n");
            jsStr = General.getReplaceStr(jsStr,"\r","\\n");
        }
        return jsStr;
    }
    
    /**
     * 获取字符串在js支持的格式
     */
    public static String getStrForSglQuote(String rawStr)
    {
        String jsStr = "";
        if(rawStr != null)
        {
            jsStr = rawStr;
            jsStr = General.getReplaceStr(jsStr,"\\","\\\\");
            jsStr = General.getReplaceStr(jsStr,"</","<\\/");
            jsStr = General.getReplaceStr(jsStr,"'","\\'");
            jsStr = General.getReplaceStr(jsStr,"\r\n","\\n");
            jsStr = General.getReplaceStr(jsStr,"\n","\\n");
            jsStr = General.getReplaceStr(jsStr,"\r","\\n");
        }
        return jsStr;
    }
    
    /** 
     * 获取字符串2维数组对应的js语句
     */
    public static String getJsDescOfStrArr2D(String[][] strArr2D)
    {
        StringBuffer sb = new StringBuffer();
        if(strArr2D != null)
        {
            // Example: {{"a","b"},{"c"}} gives "[", then newline, then ["a","b"], then a comma and
            // newline, then ["c"], then a newline and "]". A null array gives "[]", and null
            // elements become "".
            sb.append("[\n");
            for(int i=0; i<strArr2D.length; i++)
            {
                sb.append("[");
                for(int j=0; j<strArr2D[i].length; j++)
                {
                    sb.append(new StringBuffer("\"").append(getStrForQuote(strArr2D[i][j])).append("\"").toString());
                    if(j != strArr2D[i].length-1)
                    {
                        sb.append(",");
                    }
                }
                sb.append("]");
                if(i != strArr2D.length-1)
                {
                    sb.append(",");
                }
                sb.append("\n");
            }
            sb.append("]");
        }
        else
        {
            sb.append("[]");
        }
        
        return sb.toString();
    }
    
    /** 
     * 获取字符串数组对应的js语句
     */
    public static String getJsDescOfStrArr(String[] strArr)
    {
        StringBuffer sb = new StringBuffer();
        if(strArr != null)
        {
            sb.append("[");
            for(int i=0; i<strArr.length; i++)
            {
                sb.append("\"");
                sb.append(getStrForQuote(strArr[i]));
                sb.append("\"");
                if(i != strArr.length-1)
                {
                    sb.append(",");
                }
            }
            sb.append("]");
        }
        else
        {
            sb.append("[]");
        }
        
        return sb.toString();
    }
    
    /**
     * 获取简写的字符串
     */
    public static String getShortDesc(String longStr,String encodeType,int maxLength)
    {
        if(longStr == null)
        {
            return "";
        }
        
        String response = "";
        
        String shortStr = getShortString(longStr,encodeType,maxLength);
        
        // A shortened result is shown with the full text in an escaped title attribute and a bold
        // ellipsis after it.
        if(shortStr.equals(longStr))
        {
            response = longStr;
        }
        else
        {
            response = new StringBuffer("<span title=\"").append(escapeAttr(longStr)).append("\">").append(shortStr).append("<b>...</b></span>").toString();
        }
        return response;
    }
    
    
    /**
     * 获取该字符串简写
     */
    public static String getShortString(String longStr,String encoding,int maxLength)
    {
        if(longStr == null)
        {
            return "";
        }
        
        int byteLength = 0;
        try
        {
            // If the encoding is unsupported, the error is logged and byteLength stays 0, so the
            // original string is returned whenever maxLength is not negative.
            byteLength = longStr.getBytes(encoding).length;
        }
        catch(UnsupportedEncodingException e)
        {
            General.doPrintLog(e);
        }
        
        if(byteLength <= maxLength)
        {
            return longStr;
        }
        
        // Starts from the first maxLength/2 characters. A character takes at least one byte, so
        // this prefix usually fits, and the loops below only trim or grow it.
        String shortStr = longStr.substring(0,Math.min(maxLength/2,longStr.length()));
        String tmpStr = shortStr;
        
        try
        {
            //前一半字符已超出长度时逐字去掉
            while(shortStr.length() > 0 && shortStr.getBytes(encoding).length > maxLength)
            {
                shortStr = shortStr.substring(0,shortStr.length()-1);
            }
            tmpStr = shortStr;
            byteLength = tmpStr.getBytes(encoding).length;
            // Grows the prefix one character at a time and keeps the last prefix under maxLength
            // bytes. In UTF-8 with "ab中文" and maxLength 5: the start is "ab" at 2 bytes, and the
            // next prefix "ab中" is exactly 5 bytes, which ends the loop, so "ab" is returned.
            while( byteLength < maxLength)
            {
                shortStr = tmpStr;
                tmpStr = longStr.substring(0,tmpStr.length()+1);
                byteLength = tmpStr.getBytes(encoding).length;
            }
        }
        catch(UnsupportedEncodingException e)
        {
            General.doPrintLog(e);
        }
        
        return shortStr;
        
    }
    
    /**
     * 获取该标签文本内容
     */
    public static String getTagText(String xml,String tagName)
    {
        String bgnTag = new StringBuffer("<").append(tagName).append(">").toString();
        String endTag = new StringBuffer("</").append(tagName).append(">").toString();
        // Assumes the xml begins exactly with the opening tag and contains the closing tag. The
        // text is cut up to the first closing tag, so nested tags with the same name are not
        // matched.
        String tagText = xml.substring(bgnTag.length());
        tagText = tagText.substring(0,tagText.indexOf(endTag));
        return tagText;
    }
    
}
