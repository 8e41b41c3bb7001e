/*
 * Build step: copies src/main/res to target/res and adds values/public.xml there, which pins every
 * resource the project defines to the id that the committed R.java gives it (ids used only as @+id
 * in a layout are declared too), so that aapt's package keeps the code's numeric ids.
 * Run by Maven: java build/PinResources.java <R.java> <res dir> <out dir>
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PinResources {

	/**
	 * Reads R.java, copies the resource tree into out while recording every resource it defines
	 * and every @+id name, then writes a public.xml holding one public entry for each defined
	 * resource that has an R.java id. It refuses to write anything when a type can't be pinned.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> ids = new TreeMap<>();
		String type = null;
		// Group 1 matches a nested class header and groups 2 and 3 match a field and its hex
		// literal. Because R.java lists fields under their class, type always holds the latest
		// class seen, so "int main = 0x..." inside "class layout" is stored as "layout/main". A
		// field seen before any class would be keyed "null/...", which never matches a defined
		// resource.
		Matcher m = Pattern.compile("class (\\w+)|int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)")
				.matcher(Files.readString(Path.of(args[0])));
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				ids.put(type + "/" + m.group(2), m.group(3));
			}
		}
		Path res = Path.of(args[1]), out = Path.of(args[2]);
		Map<String, String> defined = new TreeMap<>(); // type/name in R.java form -> name as written
		TreeSet<String> layoutIds = new TreeSet<>();
		Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
		// The output is wiped first so that files removed from res, and any earlier public.xml, do
		// not survive into the new copy.
		deleteTree(out.toFile());
		for (File dir : res.toFile().listFiles()) {
			// The qualifier is dropped, so "drawable-hdpi" and "drawable" both count as type
			// "drawable".
			String dirType = dir.getName().split("-")[0];
			for (File f : dir.listFiles()) {
				Path target = out.resolve(dir.getName()).resolve(f.getName());
				Files.createDirectories(target.getParent());
				Files.copy(f.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
				// Every XML file is scanned for @+id names, including values files and a copied
				// public.xml.
				if (f.getName().endsWith(".xml")) {
					Matcher im = plusId.matcher(Files.readString(f.toPath(), StandardCharsets.UTF_8));
					while (im.find()) {
						layoutIds.add(im.group(1));
					}
				}
				if (dirType.equals("values")) {
					// A public.xml already in values is copied but not read as definitions, and
					// the copy is overwritten by the generated file at the end.
					if (!f.getName().equals("public.xml")) {
						values(f, defined);
					}
				} else {
					// A file resource is named by its file name without the extension, and a
					// nine-patch also loses ".9": "btn.9.png" gives "btn" and "icon.png" gives
					// "icon".
					String name = f.getName().replaceAll("(\\.9)?\\.[^.]+$", "");
					defined.put(dirType + "/" + name, name);
				}
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (String id : layoutIds) {
			// put returns null only when no values file already defined the id, so each
			// layout-only id is declared once. It also enters defined, so the next loop pins it.
			if (defined.put("id/" + id, id) == null) {
				xml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
			}
		}
		for (Map.Entry<String, String> e : defined.entrySet()) {
			String value = ids.get(e.getKey());
			if (value != null) {
				// The key uses the R.java form with underscores, while the written name keeps the
				// form used in res, e.g. "Theme.Main".
				xml.append("  <public type=\"").append(e.getKey().split("/")[0]).append("\" name=\"")
						.append(e.getValue()).append("\" id=\"").append(value).append("\"/>\n");
			}
		}
		// For each type that both res and R.java know, at least one resource must be pinned.
		// Otherwise the exception is thrown before public.xml is written. Types found only in res
		// are skipped.
		for (String t : types(defined.keySet())) {
			if (!types(ids.keySet()).contains(t)) {
				continue;
			}
			boolean pinned = false;
			for (String key : defined.keySet()) {
				pinned |= key.startsWith(t + "/") && ids.containsKey(key);
			}
			if (!pinned) {
				throw new IllegalStateException("no " + t + " defined under res/ is named in R.java, so the type's id can't be pinned");
			}
		}
		Files.createDirectories(out.resolve("values"));
		Files.writeString(out.resolve("values/public.xml"), xml.append("</resources>\n"), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the part of each key before the "/", deduplicated and sorted.
	 */
	private static TreeSet<String> types(Iterable<String> keys) {
		TreeSet<String> types = new TreeSet<>();
		for (String key : keys) {
			types.add(key.split("/")[0]);
		}
		return types;
	}

	/**
	 * Walks only the top-level elements of a values file. Most tags are their own type; any
	 * "*-array" tag counts as "array", and an <item> takes its type attribute. A declare-styleable
	 * adds its children as "attr/name", skipping names with ':' that belong to another package.
	 * Dots become underscores to match R.java field names: style "Theme.Main" is keyed
	 * "style/Theme_Main".
	 */
	private static void values(File f, Map<String, String> defined) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				String tag = e.getTagName(), name = e.getAttribute("name");
				String type = tag.equals("item") ? e.getAttribute("type")
						: tag.endsWith("-array") ? "array" : tag.equals("declare-styleable") ? null : tag;
				if (tag.equals("declare-styleable")) {
					for (Node a = e.getFirstChild(); a != null; a = a.getNextSibling()) {
						if (a instanceof Element && ((Element) a).getAttribute("name").indexOf(':') < 0) {
							String attr = ((Element) a).getAttribute("name");
							defined.put("attr/" + attr, attr);
						}
					}
				} else if (type != null && !type.isEmpty()) {
					// An <item> without a type attribute gives "" and is not recorded.
					defined.put(type + "/" + name.replace('.', '_'), name);
				}
			}
		}
	}

	/**
	 * Deletes depth-first, because a directory must be empty before it can be deleted. A missing
	 * path has null children and deleteIfExists ignores it, so the first run works with no output
	 * directory.
	 */
	private static void deleteTree(File f) throws IOException {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		Files.deleteIfExists(f.toPath());
	}
}
