/*
 * Joins a list of lines into one string and replaces each ${name} placeholder with its value from
 * the map. Values are looked up under the full "${name}" key. Lines are joined with the platform
 * line separator, with none after the last line.
 */
package kd.cosmic.coding.assistant.util.string;

import java.util.List;
import java.util.Map;

/**
 * 替换工具类
 */
public class ReplaceUtil {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * 根据参数表替换变量：${Namespace}
	 */
	public static String replaceVar(List<String> lines, Map<String, String> varMap){
		StringBuilder sb = new StringBuilder(1024);
		StringBuilder varName = new StringBuilder(32);
		int rows = lines.size(), rowIndex = 0;
		for(String line : lines){
			char[] chs = line.toCharArray();
			int len = chs.length;
			for(int i = 0; i < len; i++){
				char ch = chs[i];
				// A '$' directly followed by '{' starts a placeholder scan. Name characters are
				// collected from the character after the '{'.
				if(ch == '$' && i < len - 1 && chs[i + 1] == '{'){
					varName.setLength(0);
					boolean handled = false;
					for(int j = i + 2; j < len; j++){
						char chj = chs[j];
						if(chj == '}'){
							String value = varMap.get("${" + varName.toString() + "}");
							// A name missing from varMap keeps its placeholder as text.
							sb.append(value != null ? value : "${" + varName + "}");
							// Moves i onto the '}', so the outer loop's i++ continues after the
							// placeholder.
							i = j;
							handled = true;
							break;
						}else if(chj == '$' || chj == '{'){
							// A '$' or '{' before any '}' drops this placeholder. Only the '$' is
							// written, and the outer loop rescans from the '{'. So "${a${b}" gives
							// "${a" followed by the value of ${b}.
							sb.append(ch);
							handled = true;
							break;
						}else{
							varName.append(chj);
						}
					}
					// 未闭合的"${"按普通字符保留
					if(!handled) sb.append(ch);
				}else{
					sb.append(ch);
				}
			}
			if(++rowIndex < rows) sb.append(LINE_SEPARATOR);
		}
		return sb.toString();
	}
	
}
