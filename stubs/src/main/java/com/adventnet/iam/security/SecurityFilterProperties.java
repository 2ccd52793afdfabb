// Stand-in for the maker's request security framework: the URL rules of the program and the checks they make.
package com.adventnet.iam.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the rules of a rules file ({@code <security><url path=".."> <param/> <file/> </url>
 * ...</security>}), each built by the program's {@link SecurityProvider}, and checks a request
 * against the rule of its URL: method, CSRF token, every parameter, every uploaded file, then the
 * provider's authorization. A URL with no rule is let through with only its uploads parsed.
 */
public class SecurityFilterProperties {

	private static final Logger LOGGER = Logger.getLogger(SecurityFilterProperties.class.getName());

	/** Request attribute holding the {@code ArrayList<UploadedFileItem>} of a multipart request. */
	public static final String MULTIPART_ATTRIBUTE = "MULTIPART_FORM_REQUEST";
	/** Request attribute holding the rule that matched, read by the program's error pages. */
	public static final String RULE_ATTRIBUTE = "urlrule";

	private final SecurityProvider provider;
	private final Map<String, List<ActionRule>> rulesByPath = new HashMap<>();

	public SecurityFilterProperties(SecurityProvider provider) {
		this.provider = provider;
	}

	/** Reads the rules of an XML rules file; a null stream gives no rules. */
	public static SecurityFilterProperties load(InputStream rulesXml, SecurityProvider provider) throws Exception {
		SecurityFilterProperties props = new SecurityFilterProperties(provider);
		provider.init(null);
		if (rulesXml != null) {
			Document doc = SecurityUtil.getDocumentBuilder().parse(rulesXml);
			NodeList urls = doc.getElementsByTagName("url");
			for (int i = 0; i < urls.getLength(); i++) {
				ActionRule rule = provider.getActionRule(props, (Element) urls.item(i));
				props.rulesByPath.computeIfAbsent(rule.getPath(), k -> new ArrayList<>()).add(rule);
			}
		}
		return props;
	}

	public SecurityProvider getSecurityProvider() {
		return provider;
	}

	/**
	 * The rule of the path; when several rules share it, the one whose operation parameter has
	 * the value the request sends, else the one without an operation.
	 */
	public ActionRule getActionRule(String path, HttpServletRequest request) {
		List<ActionRule> rules = rulesByPath.get(path);
		if (rules == null) {
			return null;
		}
		ActionRule plain = null;
		for (ActionRule r : rules) {
			if (r.getOperationParam() == null) {
				plain = r;
			} else if (r.getOperationValue() != null && r.getOperationValue().equals(request.getParameter(r.getOperationParam()))) {
				return r;
			}
		}
		if (plain == null) {
			throw new IAMSecurityException("URL_ACTION_PARAM_MISSING");
		}
		return plain;
	}

	/**
	 * Checks the request against the rule of the path and returns the request the handler must
	 * see (for a multipart request, one whose parameters include the form fields).
	 *
	 * @throws IAMSecurityException when a check fails; the exception and the rule are then set as
	 *         request attributes
	 */
	public HttpServletRequest check(String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
		ActionRule rule = null;
		try {
			rule = getActionRule(path, request);
			if (rule != null) {
				request.setAttribute(RULE_ATTRIBUTE, rule);
				if (rule.getMethod() != null && !rule.getMethod().equalsIgnoreCase(request.getMethod())) {
					throw new IAMSecurityException("POST".equals(rule.getMethod()) ? "POST_ONLY_URL" : "INVALID_METHOD");
				}
			}
			HttpServletRequest checked = ServletFileUpload.isMultipartContent(request) ? parseMultipart(request, rule) : request;
			if (rule != null) {
				if (rule.isCSRFProtected() && !SecurityUtil.isValidCSRFToken(checked)) {
					throw new IAMSecurityException("INVALID_CSRF_TOKEN", SecurityUtil.CSRF_PARAM);
				}
				checkParameters(checked, rule);
				provider.authorize(checked, response, rule);
			}
			return checked;
		} catch (IAMSecurityException e) {
			request.setAttribute(IAMSecurityException.class.getName(), e);
			throw e;
		}
	}

	private static void checkParameters(HttpServletRequest request, ActionRule rule) {
		Map<String, String[]> params = request.getParameterMap();
		for (ParameterRule pr : rule.getParameterRules().values()) {
			pr.validate(params.get(pr.getParamName()));
		}
		if (!rule.isExtraParamsAllowed()) {
			for (String name : params.keySet()) {
				if (rule.getParameterRule(name) == null && !SecurityUtil.CSRF_PARAM.equals(name)
						&& !name.equals(rule.getOperationParam())) {
					throw new IAMSecurityException("EXTRA_PARAM_FOUND", name);
				}
			}
		}
	}

	private HttpServletRequest parseMultipart(HttpServletRequest request, ActionRule rule) throws IOException {
		long maxKB = rule == null ? ActionRule.DEFAULT_UPLOAD_SIZE_KB : provider.getMaximumUploadSize(request, rule);
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(0, null));
		upload.setHeaderEncoding(StandardCharsets.UTF_8.name());
		upload.setSizeMax(maxKB * 1024L + 64 * 1024L);
		List<FileItem> items;
		try {
			items = upload.parseRequest(request);
		} catch (FileUploadBase.SizeLimitExceededException e) {
			throw new IAMSecurityException("FILE_SIZE_MORE_THAN_ALLOWED_SIZE").addError(new IAMSecurityException.ErrorInfo(null, e.getActualSize()));
		} catch (FileUploadException e) {
			throw new IOException("Unreadable multipart request", e);
		}
		Map<String, List<String>> fields = new LinkedHashMap<>();
		ArrayList<UploadedFileItem> files = new ArrayList<>();
		Map<String, Integer> countByField = new HashMap<>();
		for (FileItem item : items) {
			if (item.isFormField()) {
				fields.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>()).add(item.getString(StandardCharsets.UTF_8.name()));
				continue;
			}
			String name = item.getName() == null ? null : new File(item.getName().replace('\\', '/')).getName();
			if (name == null || name.isEmpty()) {
				continue;
			}
			if (rule != null) {
				UploadFileRule fr = rule.getUploadFileRule(item.getFieldName());
				if (fr == null) {
					throw new IAMSecurityException("EXTRA_PARAM_FOUND", item.getFieldName());
				}
				int count = countByField.merge(item.getFieldName(), 1, Integer::sum);
				if (count > fr.getUploadLimit()) {
					throw new IAMSecurityException("MORE_THAN_MAX_OCCURANCE", item.getFieldName());
				}
				fr.validate(name, item.getContentType(), item.getSize());
			} else if (item.getSize() > maxKB * 1024L) {
				throw new IAMSecurityException("FILE_SIZE_MORE_THAN_ALLOWED_SIZE", item.getFieldName()).addError(new IAMSecurityException.ErrorInfo(item.getFieldName(), item.getSize()));
			}
			File stored = File.createTempFile("upload", "." + (UploadedFileItem.extensionOf(name) == null ? "tmp" : UploadedFileItem.extensionOf(name)));
			stored.deleteOnExit();
			boolean errors = false;
			try {
				item.write(stored);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Could not store uploaded file " + name, e);
				errors = true;
			}
			if (item instanceof DiskFileItem) {
				item.delete();
			}
			files.add(new UploadedFileItem(item.getFieldName(), name, stored, item.getSize(), item.getContentType(), errors || item.getSize() == 0));
		}
		if (rule != null) {
			for (UploadFileRule fr : rule.getUploadFileRules().values()) {
				if (fr.isMandatory() && !countByField.containsKey(fr.getFieldName())) {
					throw new IAMSecurityException("LESS_THAN_MIN_OCCURANCE", fr.getFieldName());
				}
			}
		}
		request.setAttribute(MULTIPART_ATTRIBUTE, files);
		return new MultipartRequest(request, fields);
	}

	/** Deletes the temporary files of a multipart request once it has been handled. */
	public static void cleanUp(HttpServletRequest request) {
		Object files = request.getAttribute(MULTIPART_ATTRIBUTE);
		if (files instanceof List) {
			for (Object f : (List<?>) files) {
				if (f instanceof UploadedFileItem && ((UploadedFileItem) f).getUploadedFile() != null) {
					((UploadedFileItem) f).getUploadedFile().delete();
				}
			}
		}
	}

	/** A multipart request whose form fields read as parameters, after those of the query string. */
	private static class MultipartRequest extends HttpServletRequestWrapper {
		private final Map<String, String[]> parameters = new LinkedHashMap<>();

		MultipartRequest(HttpServletRequest request, Map<String, List<String>> fields) {
			super(request);
			parameters.putAll(request.getParameterMap());
			for (Map.Entry<String, List<String>> e : fields.entrySet()) {
				List<String> all = new ArrayList<>();
				String[] before = parameters.get(e.getKey());
				if (before != null) {
					Collections.addAll(all, before);
				}
				all.addAll(e.getValue());
				parameters.put(e.getKey(), all.toArray(new String[0]));
			}
		}

		@Override
		public String getParameter(String name) {
			String[] v = parameters.get(name);
			return v == null || v.length == 0 ? null : v[0];
		}

		@Override
		public String[] getParameterValues(String name) {
			String[] v = parameters.get(name);
			return v == null ? null : v.clone();
		}

		@Override
		public Map<String, String[]> getParameterMap() {
			return Collections.unmodifiableMap(parameters);
		}

		@Override
		public java.util.Enumeration<String> getParameterNames() {
			return Collections.enumeration(parameters.keySet());
		}
	}
}
