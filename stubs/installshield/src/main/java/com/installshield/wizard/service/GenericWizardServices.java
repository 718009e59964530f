/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.service;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.FileUtils;
import com.installshield.util.StringResolverMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's wizard services: a service map, a value map and a string resolver for
 * $D(temp|os_main), $P(property of the product bean "product"), $J(system property) and every
 * added resolver $NAME(argument). A token that nothing resolves is left as it is.
 */
public class GenericWizardServices implements WizardServices {
    private static final Pattern TOKEN = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)\\(([^()$]*)\\)");

    private final Map services = new HashMap();
    private final Map values = new HashMap();
    private final List resolvers = new ArrayList();

    public void putService(String name, Service service) {
        if (service instanceof AbstractServiceImplementor) {
            ((AbstractServiceImplementor) service).setServices(this);
        }
        services.put(name, service);
    }

    public Service getService(String name) throws ServiceException {
        Service service = (Service) services.get(name);
        if (service == null) {
            throw new ServiceException(1, "service not available: " + name);
        }
        return service;
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public void addStringResolverMethod(StringResolverMethod method) {
        resolvers.add(method);
    }

    public String resolveString(String text) {
        if (text == null) {
            return null;
        }
        int from = 0;
        for (int n = 0; n < 1000; n++) {
            Matcher m = TOKEN.matcher(text);
            if (!m.find(from)) {
                break;
            }
            String value = resolveToken(m.group(1), m.group(2));
            if (value == null) {
                from = m.end();
            } else {
                text = text.substring(0, m.start()) + value + text.substring(m.end());
                from = 0;
            }
        }
        return text;
    }

    private String resolveToken(String name, String arg) {
        if (name.equals("D")) {
            if (arg.equals("temp")) {
                return new File(FileUtils.getTempDir()).getAbsolutePath();
            }
            if (arg.equals("os_main")) {
                String root = System.getenv("SystemRoot");
                return root != null ? root : File.separator;
            }
            return null;
        }
        if (name.equals("J")) {
            return System.getProperty(arg);
        }
        if (name.equals("P")) {
            try {
                ProductService product = (ProductService) getService("productService");
                Object value = product.getProductBeanProperty(ProductService.DEFAULT_PRODUCT_SOURCE, "product", arg);
                return value == null ? "" : value.toString();
            } catch (ServiceException e) {
                return null;
            }
        }
        for (int i = resolvers.size() - 1; i >= 0; i--) {
            StringResolverMethod method = (StringResolverMethod) resolvers.get(i);
            if (name.equals(method.getName())) {
                return method.evaluate(arg);
            }
        }
        return null;
    }
}
