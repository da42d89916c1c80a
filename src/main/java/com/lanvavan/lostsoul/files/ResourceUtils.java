package com.lanvavan.lostsoul.files;

import com.lanvavan.lostsoul.LostSoul;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.stream.Stream;

/**
 * File and resource utility class
 * 
 *
 */
public class ResourceUtils {

	/**
	 * Extracts all file with correct suffix in a jar file into a directory
	 * 
	 * @param clazz reference class
	 * @param dir directory to output to
	 * @param suffix resource suffix must match this
	 * @param replace if file should be replaced
	 * @param ignore names to ignore
	 */
	public static void extractJarEntries(Class<?> clazz, File dir, String suffix, boolean replace, String... ignore) {

		List<String> ignored = Arrays.asList(ignore);

		if(suffix == null || suffix.equals("")) throw new IllegalArgumentException(strings[5]);

		// Resolve code source
		URL url = clazz.getProtectionDomain().getCodeSource().getLocation();

		if(url == null) throw new IllegalArgumentException(strings[10]);
		
		try (JarFile file = new JarFile(new File(url.toURI()))) {
			Enumeration<JarEntry> enumeration = file.entries();
			// Iterate through jar entries
			while(enumeration.hasMoreElements()) {
				JarEntry entry = enumeration.nextElement();
				
				// Only entries with the suffix that are not in the ignore list
				if(entry.getName().endsWith(suffix) && !ignored.contains(entry.getName())) {
					
					// Determine if file should be extracted
					File targetFile = new File(dir, entry.getName());
					boolean extract = !targetFile.exists() || replace;
					if(extract) {
						try (InputStream is = file.getInputStream(entry); FileOutputStream fos = new FileOutputStream(targetFile)) {
							byte[] buf = new byte[1024];
							int size = 0;
							while((size = is.read(buf)) > 0) {
								fos.write(buf,0,size);
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			LostSoul.logger.log(Level.SEVERE, strings[1], t);
		}
	}

	/**
	 * Gets a {@link InputStream} to a resource relative to the path 
	 * that the reference class is located at.
	 * 
	 * @param clazz - reference class
	 * @param resourcePath - path to resource relative to the location of the reference class
	 * @return the input stream to the resource
	 */
	public static InputStream getResourceStream(Class<?> clazz, String resourcePath) {

		if(resourcePath == null) throw new IllegalArgumentException(strings[4]);

		URL url;
		try {
			ProtectionDomain pDomain = clazz.getProtectionDomain();
			CodeSource codeSource = pDomain.getCodeSource();
			URL loc = codeSource.getLocation();
			if(loc != null) {
				url = new URL(strings[8] + loc.toURI() + strings[0] + resourcePath);
			} else {
				return null;
			}
			return url.openStream();
		} catch (Throwable t) {
			// Resource could not be opened
		}
		return null;
	}

	/**
	 * Extracts a resource into a target folder.
	 * Extracts a resource relative to the parent of the reference class.
	 * 
	 * @param clazz - reference class
	 * @param targetDir - path to save extracted resource to
	 * @param resourcePath - path to resource relative to location of reference class
	 * @param targetFile - name to save resource as
	 * @param replace - should target file be overwritten if already exists
	 */
	public static void extractResource(Class<?> clazz, File targetDir, String resourcePath,  String targetFile, boolean replace) {
		if(resourcePath == null || resourcePath.equals("")) 
			throw new IllegalArgumentException(strings[3]);

		// Load resource stream
		resourcePath = resourcePath.replace('\\', '/'); // make uniform
		InputStream is = getResourceStream(clazz, resourcePath);
		if(is == null)
			throw new IllegalArgumentException(strings[9] + resourcePath + strings[15] + clazz.getName() + strings[14]);

		File file = new File(targetDir, targetFile);

		// Strips file from resource path
		int pathIndex = resourcePath.lastIndexOf('/');
		if(pathIndex < 0) pathIndex = 0;
		File outputDir = new File(targetDir , resourcePath.substring(0, pathIndex));

		// Prepares environment to receive resource
		if (!outputDir.exists()) outputDir.mkdirs();
		boolean output = !file.exists();
		
		try (is) {
			// Determines if the resource should overwrite a file if already present
			if (output || replace) {
				// Output resource using 1kb buffer
				try (FileOutputStream fos = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];
					int size = 0;
					while((size = is.read(buffer)) > 0) {
						fos.write(buffer,0,size);
					}
				}
			} else {
				// Existing file is kept
				LostSoul.logger.log(Level.WARNING, 
						strings[13] + file.getName() + strings[6] +  
						file + strings[2] + file.getName() + strings[11]);
			}
		} catch (IOException t) {
			LostSoul.logger.log(Level.SEVERE, strings[7] + file.getName() + strings[12] + file, t);
		}
	}

	/**
	 * Copies all files from a directory into a target directory
	 * 
	 * @param sourceDir directory to copy from
	 * @param targetDir directory to copy to
	 * @param replace if files should be replaced
	 */
	public static void copyDirectory(String sourceDir, String targetDir, boolean replace) {
		try (Stream<Path> paths = Files.walk(Paths.get(sourceDir))) {
			paths.forEach(s -> {
				Path destination = Paths.get(targetDir, s.toString().substring(sourceDir.length()));
				try {
					if(!s.toString().equals(sourceDir))
						Files.copy(s, destination, replace ?new CopyOption[]{StandardCopyOption.REPLACE_EXISTING}: new CopyOption[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Control flag of the generated flow; never set here
	public static int mode;
	
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[16];
		int count = 0;
		// Each source holds length-prefixed segments; the first segment length is given separately
		String[] packed = { "UU!7\025\000ZD\001e\033\016USXUy\025\031\001\026TInT\020\024D\000De\000\010\034SS\011T\030\020UATx\021Z\036&\037\006YUSh\021Z\005WTI+\027\033\033\026NN\177T\030\020\026EL{\000\003\035&\037\006YUSh\021Z\005WTI+\027\033\033\026NN\177T\030\020\026NTg\030\027'\017\023PIY+\027\033\033\026NN\177T\030\020\026EL{\000\003\004T\016\032\026\0177\025\000ZD\001e\033\016UEAWnT\004\036\033\007\014\027 \022\020\026ELi\021\036\021SD\001y\021\011\032CRBnT]", ":\025U\\AS+\022\023\031S\020T\033\031DE@o\015Z\020NIR\177\007T\004T\016\032\026\0177\025\000ZD\001e\033\016UEAWnT\001Z\025SZ\026WNOd\000Z\027S\000Gd\001\024\021\026IO+" };
		int[] firstLength = { 2, 11 };
		for(int p = 0; p < packed.length; p++) {
			String source = packed[p];
			int length = source.length();
			int segmentLength = firstLength[p];
			int index = -1;
			while(true) {
				index++;
				char[] c = source.substring(index, index + segmentLength).toCharArray();
				for(int n = 0; n < c.length; n++) {
					int k;
					switch(n % 7) {
						case 0: k = 116; break;
						case 1: k = 122; break;
						case 2: k = 117; break;
						case 3: k = 54; break;
						case 4: k = 32; break;
						case 5: k = 33; break;
						default: k = 11; break;
					}
					c[n] ^= k;
				}
				decoded[count++] = new String(c).intern();
				index += segmentLength;
				if(index >= length) break;
				segmentLength = source.charAt(index);
			}
		}
		strings = decoded;
	}

	

}
