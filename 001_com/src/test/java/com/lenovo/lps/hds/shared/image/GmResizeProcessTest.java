/*
 * Builds a GmResizeProcess from a request whose only answering method is getParameterMap, and
 * checks the parsed width, height, force flag and path, and the access URL built from them.
 */
package com.lenovo.lps.hds.shared.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class GmResizeProcessTest {

    @Test
    public void settingsComeFromRequestParameters() throws Exception {
        final Map<String, String[]> parameters = new HashMap<String, String[]>();
        parameters.put("width", new String[] { "40" });
        parameters.put("height", new String[] { "30" });
        parameters.put("force", new String[] { "false" });
        parameters.put("path", new String[] { "/u@c1/a.png" });
        // A dynamic proxy serves as the servlet request; every other method returns null, so from
        // must read the parameters only through getParameterMap.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getParameterMap") ? parameters : null;
                    }
                });
        GmResizeProcess process = GmResizeProcess.from(request);
        assertEquals(40, process.getWidth());
        assertEquals(30, process.getHeight());
        assertFalse(process.isForce());
        assertEquals("/u@c1/a.png", process.getPath());
        // The expected URL keeps the path, inserts W40 and H30 from the width and height between
        // @@@ markers, and ends with the .png extension.
        assertEquals("/u@c1/a.png@@@W40H30FFT2@@@.png", process.buildAccessUrl("/u@c1/a.png"));
    }
}
